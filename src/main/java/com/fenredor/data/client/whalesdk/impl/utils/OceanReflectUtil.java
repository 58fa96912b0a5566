/*
 * Drives an analytics library entirely through reflection: class and method names are looked up as
 * strings on every call, and any failed lookup or invocation is caught and logged instead of
 * thrown. A single shared instance holds the init flags and a Handler bound to the main looper.
 * init posts the library setup to that handler, then posts a resume call three seconds later. Each
 * event and lifecycle method needs a successful init and an existing handler; without them it logs
 * and drops the call, and with them it posts the reflective call so it runs on the main thread in
 * post order.
 */
package com.fenredor.data.client.whalesdk.impl.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fenredor.data.client.whalesdk.impl.WhaleSDKRemoteConfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class OceanReflectUtil {

    /**
     * Called on the main thread with the device id, and only when init succeeded and the getDid
     * lookup worked; the value is passed through as returned, so it can be null.
     */
    public interface OnDeviceIdListener {
        void onDeviceId(String deviceId);
    }

    /**
     * Proxy handler that acts only on calls named "log": it logs args[0] cast to String and prints
     * the stack trace of args[1] when that is a non-null Throwable. A null args array, too few
     * arguments or a failed cast is caught and printed, not rethrown, and every call returns null.
     * Because it is a non-static inner class with a private constructor, only this class can
     * create one, and each instance is tied to an enclosing OceanReflectUtil.
     */
    public class ILoggerHandler implements InvocationHandler {

        private ILoggerHandler() {

        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                if (!"log".equals(method.getName())) {
                    // only the log method is handled
                    return null;
                }
                String tag = (String) args[0];
                Log.d(TAG, "log: " + tag);
                Throwable tr = (Throwable) args[1];
                if (tr != null) {
                    tr.printStackTrace();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private static final String TAG = "OceanReflectUtil";

    private static OceanReflectUtil sInstance;

    /**
     * Set only by initOcean, after AppLog.init returns without throwing, and never reset; every
     * public call checks it first.
     */
    private boolean isInitSuccess = false;
    /**
     * True from an accepted init call until the delayed task runs 3000 ms later, so a second init
     * inside that window is rejected.
     */
    private boolean isInitPending = false;
    private String appId = "";
    private String channel = "";

    /**
     * Created by the first accepted init; until then it is null and every event or lifecycle call
     * is dropped.
     */
    private Handler handler;

    private OceanReflectUtil() {

    }

    /**
     * Creates the instance lazily, under the class lock, the first time it is called.
     */
    public static OceanReflectUtil getInstance() {
        if (sInstance == null) {
            synchronized (OceanReflectUtil.class) {
                if (sInstance == null) {
                    sInstance = new OceanReflectUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs on the main thread from the task init posts. It builds an InitConfig from appId and
     * channel, calls three setters on it and passes it to the static AppLog.init; an empty or null
     * appId returns before any reflection and leaves isInitSuccess false.
     */
    private void initOcean(Context context, String appId, String channel) {
        if (TextUtils.isEmpty(appId)) {
            Log.w(TAG, "initOcean: appId is null");
            return;
        }
        //noinspection rawtypes
        Class initConfigClass;
        Object initConfigObject;
        //noinspection rawtypes
        Class appLogClass;
        Method initMethod;
        Constructor constructor;
        try {
            initConfigClass = Class.forName("com.bytedance.applog.InitConfig");
            constructor = initConfigClass.getDeclaredConstructor(String.class, String.class);
            if (constructor == null) {
                Log.w(TAG, "initOcean: constructor is null");
                return;
            }
            // The channel is passed exactly as the remote config returned it, even when it is
            // empty.
            initConfigObject = constructor.newInstance(appId, channel);
            if (initConfigObject == null) {
                Log.w(TAG, "initOcean: initConfigObject is null");
                return;
            }

            // The setters must run before AppLog.init, because the config object is handed to init
            // afterwards; each gets a fixed value: 0, then true, then true.
            Method setUriConfigMethod = initConfigClass.getDeclaredMethod("setUriConfig", int.class);
            if (setUriConfigMethod == null) {
                Log.w(TAG, "initOcean: setUriConfigMethod is null");
            } else {
                setUriConfigMethod.invoke(initConfigObject, 0);
            }

            Method setEnablePlayMethod = initConfigClass.getDeclaredMethod("setEnablePlay", boolean.class);
            if (setEnablePlayMethod == null) {
                Log.w(TAG, "initOcean: setEnablePlayMethod is null");
            } else {
                setEnablePlayMethod.invoke(initConfigObject, true);
            }

            Method setAutoStartMethod = initConfigClass.getDeclaredMethod("setAutoStart", boolean.class);
            if (setAutoStartMethod == null) {
                Log.w(TAG, "initOcean: setAutoStartMethod is null");
            } else {
                setAutoStartMethod.invoke(initConfigObject, true);
            }

            appLogClass = Class.forName("com.bytedance.applog.AppLog");
            initMethod = appLogClass.getDeclaredMethod("init", Context.class, initConfigClass);
            if (initMethod == null) {
                Log.w(TAG, "initOcean: initMethod is null");
                return;
            }
            // init is static, so the receiver is null.
            initMethod.invoke(null, context, initConfigObject);

            // Reached only when every step above returned without throwing; any exception goes to
            // the catch and leaves the flag false.
            isInitSuccess = true;
        } catch (Throwable throwable) {
            Log.w(TAG, "initOcean: " + throwable.toString());
        }
    }

    /**
     * Delivers the id asynchronously; if init has not succeeded or no handler exists, the listener
     * is never called.
     */
    public void getDeviceId(final OnDeviceIdListener onDeviceIdListener) {
        if (!isInitSuccess) {
            Log.d(TAG, "getDeviceId: isInitSuccess is false");
            return;
        }
        if (handler == null) {
            Log.d(TAG, "getDeviceId: handler is null");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Nothing is cached, so the class and method are looked up again on every
                    // request.
                    Class appLogClass = Class.forName("com.bytedance.applog.AppLog");
                    Method getDidMethod = appLogClass.getDeclaredMethod("getDid");
                    if (getDidMethod == null) {
                        Log.d(TAG, "getDeviceId: getDidMethod is null");
                        return;
                    }
                    Object result = getDidMethod.invoke(null);
                    Log.d(TAG, "getDeviceId: " + result);
                    if (onDeviceIdListener != null) {
                        // A non-String result makes the cast throw, which is caught below, so the
                        // listener is not called.
                        onDeviceIdListener.onDeviceId((String) result);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * The context is captured by both posted tasks and held until the delayed one has run.
     */
    public void init(final Context context) {
        // This guard covers a successful init and one still posted, until its delayed onResume has
        // run. A null context is ignored without a log.
        if (isInitSuccess || isInitPending) {
            Log.d(TAG, "init: already init");
            return;
        }
        if (context == null) {
            return;
        }
        Log.d(TAG, "init");
        isInitPending = true;
        // Both tasks go to the same main-looper handler, so initOcean runs before the delayed task
        // and isInitSuccess is already settled when onResume checks it.
        handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            initOcean(context, WhaleSDKRemoteConfig.getInstance().getOceanAppId(), WhaleSDKRemoteConfig.getInstance().getOceanChannel());
        });
        // After 3000 ms the pending flag is cleared and onResume is attempted; it proceeds only if
        // initOcean succeeded. If it failed, both flags are now false, so a later init call can
        // try again.
        handler.postDelayed(() -> {
            isInitPending = false;
            onResume(context);
        }, 3000);
    }

    /**
     * The eight arguments are passed in this order to GameReportHelper.onEventPurchase(String,
     * String, String, int, String, String, boolean, int); invoke boxes count, success and price
     * and unboxes them for the target.
     */
    public void onEventPurchase(final String type, final String name, final String id, final int count, final String payChannel, final String moneyType, final boolean success, final int price) {
        if (!isInitSuccess) {
            Log.w(TAG, "onEventPurchase: isInitSuccess is false");
            return;
        }
        if (handler == null) {
            Log.w(TAG, "onEventPurchase: handler is null");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Class gameReportHelperClass = Class.forName("com.bytedance.applog.GameReportHelper");
                    //noinspection rawtypes
                    Method purchaseMethod = gameReportHelperClass.getDeclaredMethod("onEventPurchase", String.class, String.class, String.class, int.class, String.class, String.class, boolean.class, int.class);
                    if (purchaseMethod == null) {
                        Log.w(TAG, "onEventPurchase: purchaseMethod is null");
                        return;
                    }
                    purchaseMethod.invoke(null, type, name, id, count, payChannel, moneyType, success, price);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts a call to the static GameReportHelper.onEventRegister(String, boolean) with the same
     * init and handler checks as the other events.
     */
    public void onEventRegister(String registerChannel, boolean success) {
        if (!isInitSuccess) {
            Log.w(TAG, "onEventRegister: isInitSuccess is false");
            return;
        }
        if (handler == null) {
            Log.w(TAG, "onEventRegister: handler is null");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Class gameReportHelperClass = Class.forName("com.bytedance.applog.GameReportHelper");
                    //noinspection rawtypes
                    Method registerMethod = gameReportHelperClass.getDeclaredMethod("onEventRegister", String.class, boolean.class);
                    if (registerMethod == null) {
                        Log.w(TAG, "onEventRegister: registerMethod is null");
                        return;
                    }
                    registerMethod.invoke(null, registerChannel, success);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    public void onPause(final Context context) {
        if (!isInitSuccess) {
            Log.w(TAG, "onPause: isInitSuccess is false");
            return;
        }
        if (handler == null) {
            Log.w(TAG, "onPause: handler is null");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Class appLogClass = Class.forName("com.bytedance.applog.AppLog");
                    //noinspection rawtypes
                    Method onPauseMethod = appLogClass.getMethod("onPause", Context.class);
                    if (onPauseMethod == null) {
                        Log.w(TAG, "onPause: onPauseMethod is null");
                        return;
                    }
                    onPauseMethod.invoke(null, context);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * Called by callers and also by init's delayed task; before initOcean has succeeded it only
     * logs a warning.
     */
    public void onResume(final Context context) {
        if (!isInitSuccess) {
            Log.w(TAG, "onResume: isInitSuccess is false");
            return;
        }
        if (handler == null) {
            Log.w(TAG, "onResume: handler is null");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Class appLogClass = Class.forName("com.bytedance.applog.AppLog");
                    //noinspection rawtypes
                    Method onResumeMethod = appLogClass.getMethod("onResume", Context.class);
                    if (onResumeMethod == null) {
                        Log.w(TAG, "onResume: onResumeMethod is null");
                        return;
                    }
                    onResumeMethod.invoke(null, context);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }
}
