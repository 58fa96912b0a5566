/*
 * Stand-in for the UC game SDK (cn.uc.gamesdk.UCGameSdk), UC's sign-in and billing service, which
 * no registry serves. It has only the members the UC channel calls (plus two a test may call) and
 * keeps its state in memory.
 *
 * It answers the way the channel listens: by calling the registered receivers' @Subscribe(event = N)
 * methods (found by reflection, private ones too) on the main thread, with what it was given:
 *   1 init succeeded, 2 init failed (message)         - initSdk: needs a game id above 0
 *   4 login succeeded (session id), 5 login failed     - login: a new session id per login
 *   7 order created (OrderInfo), 8 user left the pay screen (OrderInfo)
 *   13 / 14 logout succeeded / failed (no session)     - logout
 *   15 / 16 exit confirmed / cancelled (message)       - exit: the player answers UC's exit dialog
 * Payment: the player leaves the pay screen without paying (8), unless a test has called
 * payNextOrder(): then that one order is created and paid (7) before the player leaves (8).
 */
package cn.uc.gamesdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UCGameSdk {
    private static final String TAG = "UCGameSdk";
    private static final UCGameSdk DEFAULT = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private volatile boolean initialized;
    private volatile String sessionId;
    private volatile boolean payNextOrder;
    private volatile SDKParams roleData;

    private UCGameSdk() {
    }

    public static UCGameSdk defaultSdk() {
        return DEFAULT;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) receivers.add(receiver);
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) {
        Object game = params == null ? null : params.get("gameParams");
        if (activity == null) {
            post(2, "no activity");
        } else if (!(game instanceof ParamInfo) || ((ParamInfo) game).getGameId() <= 0) {
            post(2, "gameParams has no valid gameId");
        } else {
            initialized = true;
            post(1);
        }
    }

    public void login(Activity activity, SDKParams params) {
        if (!initialized) {
            post(5, "the SDK is not initialized");
        } else if (activity == null || activity.isFinishing()) {
            post(5, "no activity to show the login in");
        } else {
            sessionId = "uc-" + UUID.randomUUID();
            post(4, sessionId);
        }
    }

    public void logout(Activity activity, SDKParams params) {
        if (sessionId == null) {
            post(14);
        } else {
            sessionId = null;
            post(13);
        }
    }

    /** Shows UC's exit dialog; the player's answer comes back as event 15 (exit) or 16 (stay). */
    public void exit(Activity activity, SDKParams params) {
        if (activity == null) throw new IllegalArgumentException("activity is null");
        new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(activity)
                .setTitle("UC")
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (d, w) -> post(15, "exit"))
                .setNegativeButton("Keep playing", (d, w) -> d.cancel())
                .setOnCancelListener(d -> post(16, "cancelled"))
                .show());
    }

    public void pay(Activity activity, SDKParams params) {
        if (!initialized) throw new IllegalStateException("the SDK is not initialized");
        if (sessionId == null) throw new IllegalStateException("no account is logged in");
        float amount;
        try {
            amount = Float.parseFloat(String.valueOf(params.get("amount")));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0)) throw new IllegalArgumentException("amount is not valid: " + params.get("amount"));
        for (String key : new String[]{"cpOrderId", "accountId", "sign"}) {
            Object value = params.get(key);
            if (value == null || value.toString().isEmpty()) throw new IllegalArgumentException(key + " is missing");
        }
        OrderInfo order = new OrderInfo(params.get("cpOrderId").toString(), amount);
        if (payNextOrder) {
            payNextOrder = false;
            post(7, order);
        }
        post(8, order);
    }

    public void submitRoleData(Activity activity, SDKParams params) {
        if (!initialized) throw new IllegalStateException("the SDK is not initialized");
        for (String key : new String[]{"roleId", "roleName", "zoneId", "zoneName", "roleLevel", "roleCTime"}) {
            if (params.get(key) == null) throw new IllegalArgumentException(key + " is missing");
        }
        SDKParams copy = new SDKParams();
        copy.putAll(params);
        roleData = copy;
    }

    /** For a test: the next payment goes through (the player pays instead of leaving). */
    public void payNextOrder() {
        payNextOrder = true;
    }

    /** The role data last submitted, or null. */
    public SDKParams getRoleData() {
        return roleData;
    }

    private void post(int event, Object... args) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKEventReceiver receiver : receivers) deliver(receiver, event, args);
        });
    }

    private static void deliver(SDKEventReceiver receiver, int event, Object[] args) {
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                Subscribe s = m.getAnnotation(Subscribe.class);
                if (s == null || s.event() != event) continue;
                Object[] given = new Object[m.getParameterCount()];
                System.arraycopy(args, 0, given, 0, Math.min(given.length, args.length));
                try {
                    m.setAccessible(true);
                    m.invoke(receiver, given);
                } catch (IllegalAccessException e) {
                    Log.e(TAG, "cannot call " + m, e);
                } catch (InvocationTargetException e) {
                    throw new RuntimeException("receiver failed on event " + event, e.getCause());
                }
            }
        }
    }
}
