/*
 * Bridges Unity and a channel SDK. Unity calls the __UnityCall methods with a JSONObject in
 * parms[0], and they forward to the abstract _GameCall hooks that a subclass implements. Results
 * go back through CallUnityFunction to the registered IUnityCallBask as a key plus JSON text.
 * Callback, activity and instance are static, so the latest constructed subclass and the latest
 * callback serve every caller. A login result is held as an unstarted thread until Unity has asked
 * to log in, and is delivered once both sides are ready.
 */
package com.ZenraRio.AllSdk;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public abstract class ASdkAgentBase {
    /**
     * Static, yet set through an instance method; SetUnityCallBask must run before any result is
     * sent, since CallUnityFunction uses this field unchecked.
     */
    private static IUnityCallBask _unityCallBask = null;

    public static void CallUnityFunction(String key, JSONObject dict) {
        // A null dict is sent as the text {}, never as null.
        _unityCallBask.OnSdkCallLua(key, null != dict ? dict.toString() : "{}");
    }

    private static Activity _activity;
    private static ASdkAgentBase _instance;

    /**
     * The pending login result, built but not started until _hasUnityCallLogin is true; only one
     * is held, and a newer result replaces one that has not started.
     */
    private Thread _callGameLoginResultThread;
    private boolean _hasUnityCallLogin;

    public static Activity GetActivity() {
        return _activity;
    }

    public static void SetActivity(Activity activity) {
        _activity = activity;
    }

    public static ASdkAgentBase GetInstance() {
        return _instance;
    }

    public ASdkAgentBase() {
        // Each new subclass instance becomes the global one that GetInstance returns.
        _instance = this;
    }

    public void SetUnityCallBask(IUnityCallBask unityCallBask) {
        _unityCallBask = unityCallBask;
    }

    public JSONObject CreateJSONObject(String jsonStr) throws JSONException {
        return new JSONObject(jsonStr);
    }

    public abstract void _GameCallOpenLoginWindow(JSONObject loginParams);

    public abstract void _GameCallReOpenLoginWindow(JSONObject loginParams);

    public abstract void _GameCallPay(JSONObject payParams);

    public abstract void _GameCallEnterGameEvent(JSONObject roleData);

    public abstract void _GameCallCollectRoleData(JSONObject roleData) throws JSONException;

    public abstract void _GameCallLogout();

    public abstract void _GameCallCreateRoleEvent(JSONObject roleData);

    public abstract void _GameCallTAEvent(String eventName, JSONObject parmJson);

    public abstract void ExitGame();

    public abstract String GetSubChannelId();

    public abstract String GetSubChannelName();

    public abstract int GetSdkType();

    private void _TryCallGameLoginResult() {
        // Runs only when a Unity login request and a result both exist, and clears both afterwards
        // so each request gets one result. Example: a result that arrives before Unity asks stays
        // parked, and the next __UnityCallOpenLoginWindow starts it.
        if (_hasUnityCallLogin && null != _callGameLoginResultThread) {
            _callGameLoginResultThread.start();
            _hasUnityCallLogin = false;
            _callGameLoginResultThread = null;
        }
    }

    public void CallGameLoginResult(JSONObject parm) {
        _callGameLoginResultThread = new Thread(() -> {
            JSONObject dict = new JSONObject();
            try {
                // A null parm reports failure; org.json drops a key that is put with null, so the
                // failure payload carries only successful=false.
                if (null != parm) {
                    dict.put("successful", true);
                    dict.put("response", parm);
                } else {
                    dict.put("successful", false);
                    dict.put("response", null);
                }
            } catch (JSONException e) {
            }
            Log.i("ASdkAgentBase", "_NativeCallLoginResult start!!");
            CallUnityFunction("_NativeCallLoginResult", dict);
            Log.i("ASdkAgentBase", "_NativeCallLoginResult end!!");
        });
        _TryCallGameLoginResult();
    }

    public void CallGamePayResult(JSONObject parm){
        Log.e("ASdkAgentBase", "支付结果");
    }
    public void CallGameOnLogout(JSONObject parm) {
        Log.e("ASdkAgentBase", "登出");
        CallUnityFunction("OnLogout",null);
    }

    /**
     * If a login result is already pending, it is delivered instead of opening the login window
     * again. An exception is reported to Unity as a failed login; null is returned.
     */
    public String __UnityCallOpenLoginWindow(Object[] parms) {
        try {
            _hasUnityCallLogin = true;
            if (null != _callGameLoginResultThread) {
                _TryCallGameLoginResult();
            } else {
                _GameCallOpenLoginWindow((JSONObject) (parms[0]));
            }
        } catch (Exception e) {
            // The flag was already set to true above, so this failure result starts at once. This
            // covers a missing or non-JSONObject parms[0] and any exception from the subclass
            // hook.
            CallGameLoginResult(null);
        }
        return null;
    }

    public String __UnityCallReOpenLoginWindow(Object[] parms) {
        try {
            _hasUnityCallLogin = true;
            // Unlike the open call, this does not deliver a parked result; the raised flag lets
            // the next CallGameLoginResult start its thread at once.
            _GameCallReOpenLoginWindow((JSONObject) (parms[0]));
        } catch (Exception e) {
            CallGameLoginResult(null);
        }
        return null;
    }

    public String __UnityCallPay(Object[] parms) {
        try {
            _GameCallPay((JSONObject) (parms[0]));
        } catch (Exception e) {
            Log.e("ASdkAgentBase", "pay failed", e);
            // CallGamePayResult only logs, so a failed pay call sends nothing to Unity.
            CallGamePayResult(null);
        }
        return null;
    }

    public String __UnityCallClientStart(Object[] parms) {
        // No try here: a missing or non-JSONObject parms[0] throws to the caller.
        Log.i("ASdkAgentBase", "__UnityCallClientStart: " + ((JSONObject) (parms[0])).toString());
        _GameCallTAEvent("ClientStart", (JSONObject) (parms[0]));
        return null;
    }

    public String __UnityCallRoleHeartBeat(Object[] parms) {
        // parms is ignored; the heartbeat event always goes out with null parameters.
        _GameCallTAEvent("RoleHeartBeat", null);
        return null;
    }

    public String __UnityCallCollectRoleData(Object[] parms) {
        try {
            Log.i("ASdkAgentBase", "__UnityCallCollectRoleData：" + ((JSONObject) (parms[0])).toString());
            // Any exception here, including a missing key in the role data, is swallowed with no
            // log and no result.
            _GameCallCollectRoleData((JSONObject) (parms[0]));
        } catch (Exception e) {

        }
        return null;
    }

    public String __UnityCallLogout(Object[] parms) {
        Log.i("ASdkAgentBase", "__UnityCallLogout");
        _GameCallLogout();
        return null;
    }

    public String __UnityCallGetSubChannelName(Object[] parms) {
        Log.i("ASdkAgentBase", "__UnityCallGetSubChannelName" + GetSubChannelName());
        return GetSubChannelName();
    }
}
