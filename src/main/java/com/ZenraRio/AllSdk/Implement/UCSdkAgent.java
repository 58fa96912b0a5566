/*
 * Connects the game to OmniSDK in both directions. The constructor binds the activity and installs
 * three notifiers. Init results are only logged, account events become CallGameLoginResult or
 * CallGameOnLogout calls, and pay events become a small JSON object built by payResult and passed
 * to CallGamePayResult. The _GameCall methods carry the game's requests outward: login, logout and
 * pay go to OmniSDK, role events go to DataMonitorAgent, and tracking events go to TASDK.
 * Everything works on the activity given at construction, read back through GetActivity.
 */
package com.ZenraRio.AllSdk.Implement;

import android.app.Activity;
import android.util.Log;

import androidx.annotation.Keep;

import com.ZenraRio.AllSdk.ASdkAgentBase;
import com.velberia.shiyou.omnisdk.api.OmniSDK;
import com.velberia.shiyou.omnisdk.api.callback.AccountNotifier;
import com.velberia.shiyou.omnisdk.api.callback.ExitCallback;
import com.velberia.shiyou.omnisdk.api.callback.InitNotifier;
import com.velberia.shiyou.omnisdk.api.callback.PayNotifier;
import com.velberia.shiyou.omnisdk.api.entity.Order;
import com.velberia.shiyou.omnisdk.api.entity.Product;
import com.velberia.shiyou.omnisdk.api.entity.SkuType;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import kotlin.Pair;

/**
 * The bridge agent of the UC build, created by the launcher activity before it forwards onCreate
 * to OmniSDK. The game's calls reach OmniSDK and DataMonitorAgent; OmniSDK's answers go back to the
 * game through the base class.
 */
@Keep
public class UCSdkAgent extends ASdkAgentBase {
    private static final String TAG = "UCSdkAgent";
    /** 一级渠道: the code the data-report server knows this build's channel by (not in the config). */
    private static final int SDK_TYPE = 1;

    public UCSdkAgent(Activity activity) {
        SetActivity(activity);
        OmniSDK omni = OmniSDK.getInstance();
        omni.setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "init succeeded");
            }

            @Override
            public void onFailure(String reason) {
                Log.e(TAG, "init failed: " + reason);
            }
        });
        omni.setAccountNotifier(new AccountNotifier() {
            @Override
            public void onLoginSuccess() {
                // getUserInfo gives JSON text. A null answer and text that fails to parse both
                // reach the game as a null login result, the same signal a failed login sends.
                String user = OmniSDK.getInstance().getUserInfo();
                try {
                    CallGameLoginResult(user == null ? null : new JSONObject(user));
                } catch (JSONException e) {
                    CallGameLoginResult(null);
                }
            }

            @Override
            public void onLogoutSuccess() {
                CallGameOnLogout(null);
            }

            @Override
            public void onFailure(Type type, Pair<Integer, String> error, Pair<Integer, String> channelError) {
                Log.e(TAG, type + " failed: " + error + " " + channelError);
                // Only login failures are reported to the game; failures of other types are logged
                // and go no further.
                if (type == Type.LOGIN) CallGameLoginResult(null);
            }

            @Override
            public void onKickedOut(boolean kickedOut) {
                // A false flag is ignored; only a real kick-out ends the game's session the way a
                // logout does.
                if (kickedOut) CallGameOnLogout(null);
            }

            @Override
            public void onBindSuccess() {
            }
        });
        omni.setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(Pair<Integer, String> result, Order order) {
                CallGamePayResult(payResult("success", result, order));
            }

            @Override
            public void onFailure(Pair<Integer, String> error, Pair<Integer, String> channelError, Order order) {
                CallGamePayResult(payResult("failure", error, order));
            }

            @Override
            public void onCancel() {
                // A cancel carries no code or order, so the game receives just
                // {"result":"cancel"}.
                CallGamePayResult(payResult("cancel", null, null));
            }
        });
    }

    /**
     * Builds the object the game gets for every payment outcome. It always holds result; it holds
     * code and msg only when a pair is given, and orderId and gameTradeNo only when there is an
     * order. For a failure with error (1001, "x"), the game gets result "failure", code 1001, msg
     * "x" and the order ids; the channel's own error pair is not included. A JSONException stops
     * the filling, and whatever was put so far is returned.
     */
    private static JSONObject payResult(String result, Pair<Integer, String> codeMsg, Order order) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            if (codeMsg != null) json.put("code", codeMsg.getFirst()).put("msg", codeMsg.getSecond());
            if (order != null) json.put("orderId", order.getOrderId()).put("gameTradeNo", order.getGameTradeNo());
        } catch (JSONException ignored) {
        }
        return json;
    }

    @Override
    public void _GameCallOpenLoginWindow(JSONObject loginParams) {
        // loginParams is not read; the login always starts with an empty extras map.
        OmniSDK.getInstance().login(GetActivity(), new HashMap<>());
    }

    /** UC offers no account switch, so re-opening is a new login. */
    @Override
    public void _GameCallReOpenLoginWindow(JSONObject loginParams) {
        OmniSDK.getInstance().login(GetActivity(), new HashMap<>());
    }

    /** The game's JSON names the product's fields as Product does. */
    @Override
    public void _GameCallPay(JSONObject payParams) {
        // Missing keys don't fail: optString gives an empty string and optDouble gives the 0
        // fallback, so a request without productPrice is sent at price 0. The sku type is always
        // INAPP.
        Product product = new Product(SkuType.INAPP, payParams.optString("productId"),
                payParams.optString("productName"), payParams.optString("productDesc"),
                payParams.optDouble("productPrice", 0), payParams.optDouble("payAmount", 0),
                payParams.optString("currency"), payParams.optString("serverId"), payParams.optString("roleId"),
                payParams.optString("gameTradeNo"), payParams.optString("gameCallbackUrl"),
                payParams.optString("extJson"), payParams.optString("zoneId"), payParams.optString("roleName"),
                payParams.optString("roleLevel"), payParams.optString("roleVipLevel"));
        OmniSDK.getInstance().pay(GetActivity(), product);
    }

    @Override
    public void _GameCallEnterGameEvent(JSONObject roleData) {
        // Each role event is reported twice to DataMonitorAgent, once by its generic call and once
        // by its HotGame call, in this order.
        DataMonitorAgent.onEnterGame(roleData);
        DataMonitorAgent.HotGame_Login(roleData);
    }

    @Override
    public void _GameCallCreateRoleEvent(JSONObject roleData) {
        DataMonitorAgent.onCreateRole(roleData);
        DataMonitorAgent.HotGame_Register(roleData);
    }

    @Override
    public void _GameCallCollectRoleData(JSONObject roleData) {
        DataMonitorAgent.onRoleLevelUp(roleData);
        DataMonitorAgent.HotGame_LevelUp(roleData);
        // Role data collection counts as a level-up and also feeds the valid-role report, giving
        // three reports per call.
        DataMonitorAgent.HotGame_ValidRole(roleData);
    }

    @Override
    public void _GameCallLogout() {
        OmniSDK.getInstance().logout(GetActivity());
    }

    /** The role heartbeat also reports the time played. */
    @Override
    public void _GameCallTAEvent(String eventName, JSONObject parmJson) {
        TASDK.GetInstance().track(eventName, parmJson);
        // The event is tracked first. The match is exact and case-sensitive, so only
        // "RoleHeartBeat" adds play time.
        if ("RoleHeartBeat".equals(eventName)) DataMonitorAgent.onReckonTime("playgame");
    }

    /** UC's exit dialog (or the SDK's) decides; a confirmed exit closes the game's activity. */
    @Override
    public void ExitGame() {
        // Held in a local so that the exit callback, which may run later, closes the same activity
        // that was asked.
        Activity activity = GetActivity();
        OmniSDK.getInstance().onExit(activity, new ExitCallback() {
            @Override
            public void onExit(boolean exit) {
                if (!exit) activity.finish();
            }
        }, false);
    }

    @Override
    public String GetSubChannelId() {
        // Both sub-channel values come from OmniSDK at call time; GetSdkType instead returns the
        // fixed SDK_TYPE.
        return OmniSDK.getInstance().getChannelId();
    }

    @Override
    public String GetSubChannelName() {
        return OmniSDK.getInstance().getChannelName();
    }

    @Override
    public int GetSdkType() {
        return SDK_TYPE;
    }
}
