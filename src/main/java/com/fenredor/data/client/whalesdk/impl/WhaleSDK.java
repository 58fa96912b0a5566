/*
 * One process-wide reporter. init must run first, because report drops every message while context
 * is null or no server URL was found, and destroy returns it to that state. Each public event
 * method builds a message on the caller's thread through message and, for info objects, with.
 * report then adds the fixed and common fields, asks MessageFilter whether to drop the message,
 * and hands the text to messageSender, whose single thread posts messages one by one. Pay,
 * register, resume and pause events also go to OceanReflectUtil.
 */
package com.fenredor.data.client.whalesdk.impl;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenredor.data.client.message.IMessageSender;
import com.fenredor.data.client.utils.HttpUtil;
import com.fenredor.data.client.utils.Logger;
import com.fenredor.data.client.whalesdk.FunCodeInfo;
import com.fenredor.data.client.whalesdk.MissionInfo;
import com.fenredor.data.client.whalesdk.PayInfo;
import com.fenredor.data.client.whalesdk.PayResult;
import com.fenredor.data.client.whalesdk.RoleInfo;
import com.fenredor.data.client.whalesdk.VirtualCurrencyConsumeInfo;
import com.fenredor.data.client.whalesdk.VirtualCurrencyGainInfo;
import com.fenredor.data.client.whalesdk.VirtualCurrencyInfo;
import com.fenredor.data.client.whalesdk.impl.ping.PingResultInfo;
import com.fenredor.data.client.whalesdk.impl.ping.PingTask;
import com.fenredor.data.client.whalesdk.impl.strategy.MessageFilter;
import com.fenredor.data.client.whalesdk.impl.utils.OceanReflectUtil;
import com.fenredor.data.client.whalesdk.impl.utils.UnionIdUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns each call into one JSON message (its msgType and the fields given, plus app id, channel,
 * union id, time and the common attributes), drops what the report strategy excludes, and posts the
 * rest to the whale server's collector. The server comes from the app's manifest meta-data
 * "whalesdk_server_url": messages go to "<url>collect", the strategy is fetched from "<url>strategy".
 */
public class WhaleSDK {
    private static final Logger logger = new Logger(WhaleSDK.class.getName());

    private static final String SERVER_URL_KEY = "whalesdk_server_url";

    private static final WhaleSDK sInstance = new WhaleSDK();

    /**
     * Concurrent because addCommonAttribute may run while report iterates; ConcurrentHashMap
     * rejects null keys and values with a NullPointerException. These entries are put last, so a
     * key such as "channel" overrides the fixed field.
     */
    private final Map<String, String> commonAttributes = new ConcurrentHashMap<>();

    // One daemon thread, so messages reach the collector in the order they were made.
    private final ExecutorService sendExecutor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "WHALE_SDK-SEND-THREAD");
        // A daemon thread does not keep the process alive on its own.
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Doubles as the initialised flag. init writes it last, so a thread that reads it as non-null
     * also sees the appId, channel, unionId, serverUrl and filter written before it.
     */
    private volatile Context context;
    private String appId = "";
    private String channel = "";
    private String unionId = "";
    /**
     * Empty until init; an empty URL makes report drop every message.
     */
    private String serverUrl = "";
    private MessageFilter messageFilter;

    /**
     * send only queues the post and returns at once, and serverUrl is read when the task runs. A
     * failed post is logged and dropped without a retry, and the collector's answer is ignored.
     */
    private final IMessageSender messageSender = message -> sendExecutor.execute(() -> {
        try {
            HttpUtil.httpPost(serverUrl + "collect", message);
        } catch (IOException e) {
            logger.w("error when sending a message", e);
        }
    });

    public static WhaleSDK instance() {
        return sInstance;
    }

    public void init(Context context, String appId, String channel) {
        // Only the application context is kept, so no activity is held after it ends.
        Context appContext = context.getApplicationContext();
        this.appId = appId;
        this.channel = channel;
        // The URL is used as a prefix with no separator added: a value ending in "/d/" yields
        // ".../d/collect" and ".../d/strategy", so it must end with "/".
        serverUrl = readServerUrl(appContext);
        unionId = UnionIdUtil.getInstance().getUnionId(appContext);
        messageFilter = new MessageFilter(appContext, serverUrl + "strategy", appId);
        WhaleSDKRemoteConfig.getInstance().init(appContext);
        OceanReflectUtil.getInstance().init(appContext);
        // Set last: until this write, report still drops messages, so no other thread reports
        // through a half-set instance.
        this.context = appContext;
    }

    /**
     * Stops reporting until the next init.
     */
    public void destroy() {
        context = null;
    }

    public void onDeviceConnect() {
        // device.connect goes through report like any other event and is dropped before init; the
        // ping starts only once the reporter is initialised.
        report(message("device.connect", "deviceModel", Build.MODEL, "osVersion", Build.VERSION.RELEASE));
        if (context == null) return;
        // The delay to the collector's host goes out as a "network.delay" message of its own.
        IMessageSender pingSender = message -> {
            try {
                report(new JSONObject(message));
            } catch (JSONException e) {
                logger.w("error when reading a ping message", e);
            }
        };
        // Only the host name is taken from serverUrl; the scheme and path are dropped before the
        // ping.
        new PingTask(new PingResultInfo(Uri.parse(serverUrl).getHost()), pingSender).execute();
    }

    public void onResume(Activity activity) {
        report(message("app.resume"));
        OceanReflectUtil.getInstance().onResume(activity);
    }

    public void onPause(Activity activity) {
        report(message("app.pause"));
        OceanReflectUtil.getInstance().onPause(activity);
    }

    public void addCommonAttribute(String key, String value) {
        // A later call with the same key replaces the value, which then applies to every message
        // reported afterwards.
        commonAttributes.put(key, value);
    }

    public void onInitStart() {
        report(message("init.start"));
    }

    public void onInitSuccess(int code, String msg, String channelCode) {
        report(message("init.success", "code", code, "msg", msg, "channelCode", channelCode));
    }

    public void onInitFail(int code, String msg, String channelCode) {
        report(message("init.fail", "code", code, "msg", msg, "channelCode", channelCode));
    }

    public void onLoginSuccess(int code, String account) {
        report(message("login.success", "code", code, "account", account));
    }

    public void onAccountLogin(String accountId, String token) {
        report(message("account.login", "accountId", accountId, "token", token));
    }

    public void onLoginFail(int code, String msg, String channelResult) {
        report(message("login.fail", "code", code, "msg", msg, "channelResult", channelResult));
    }

    public void onLoginCancel(int code, String msg) {
        report(message("login.cancel", "code", code, "msg", msg));
    }

    public void onLogoutFinish(int code, String msg) {
        report(message("logout.finish", "code", code, "msg", msg));
    }

    public void onAccountLogout() {
        report(message("account.logout"));
    }

    public void onPay(Activity activity, PayInfo payInfo, String additionalParams) {
        // with runs after the argument is put, and PayInfo has its own additionalParams field, so
        // that field decides the key. A non-null value replaces the argument, and null removes the
        // key.
        report(with(message("pay.start", "additionalParams", additionalParams), payInfo));
    }

    public void onPaySuccess(PayInfo payInfo, PayResult payResult) {
        report(with(with(message("pay.success"), payInfo), payResult));
        // Success and failure also fire the purchase event with the matching flag; cancel and
        // finish only report.
        onEventPurchase(payInfo, true);
    }

    public void onPayFail(PayInfo payInfo, PayResult payResult) {
        report(with(with(message("pay.fail"), payInfo), payResult));
        onEventPurchase(payInfo, false);
    }

    public void onPayCancel(PayInfo payInfo, PayResult payResult) {
        report(with(with(message("pay.cancel"), payInfo), payResult));
    }

    public void onPayFinish(PayInfo payInfo) {
        report(with(message("pay.finish"), payInfo));
    }

    public void onRoleLogin(RoleInfo roleInfo) {
        report(with(message("role.login"), roleInfo));
    }

    public void onRoleRegister(RoleInfo roleInfo) {
        report(with(message("role.register"), roleInfo));
        // Only registration, not login, is passed on to OceanReflectUtil.
        OceanReflectUtil.getInstance().onEventRegister(channel, true);
    }

    public void onRoleLevelUp(String roleLevel) {
        report(message("role.levelup", "roleLevel", roleLevel));
    }

    public void onNewUserMission() {
        report(message("mission.newuser"));
    }

    public void onMissionBegin(MissionInfo missionInfo) {
        report(with(message("mission.begin"), missionInfo));
    }

    public void onMissionSuccess(MissionInfo missionInfo) {
        report(with(message("mission.success"), missionInfo));
    }

    public void onMissionFail(MissionInfo missionInfo) {
        report(with(message("mission.fail"), missionInfo));
    }

    public void onPrivateFunCodeUse(FunCodeInfo funCodeInfo) {
        report(with(message("funcode.private"), funCodeInfo));
    }

    public void onPublicFunCodeUse(FunCodeInfo funCodeInfo) {
        report(with(message("funcode.public"), funCodeInfo));
    }

    public void onOpenAnnouncement() {
        report(message("announcement.open"));
    }

    public void onCloseAnnouncement() {
        report(message("announcement.close"));
    }

    public void onGameLoadResource() {
        report(message("game.load.resource"));
    }

    public void onGameLoadConfig() {
        report(message("game.load.config"));
    }

    public void onVirtualCurrencyConsume(VirtualCurrencyConsumeInfo info) {
        report(with(message("currency.consume"), info));
    }

    public void onVirtualCurrencyGainForPurchased(VirtualCurrencyInfo info) {
        report(with(message("currency.purchase"), info));
    }

    public void onVirtualCurrencyGain(VirtualCurrencyGainInfo info) {
        report(with(message("currency.gain"), info));
    }

    /**
     * MessageFilter matches custom events by "custom.event.<eventId>", so the id goes in "eventId".
     */
    public void onEvent(String eventId, String eventDesc, int eventVal, JSONObject eventData) {
        // eventData is nested as a JSON object rather than flattened into the message.
        report(message("custom.event", "eventId", eventId, "eventDesc", eventDesc, "eventVal", eventVal,
                "eventData", eventData));
    }

    private void onEventPurchase(PayInfo payInfo, boolean success) {
        OceanReflectUtil.getInstance().onEventPurchase(payInfo.productName, payInfo.productName, payInfo.productId,
                payInfo.productQuantity, channel, payInfo.currencyName, success, payInfo.payAmount);
    }

    /**
     * Returns the manifest value, or "" when the meta-data bundle or the key is missing, its text
     * is empty, or the package lookup fails. That "" makes every later report drop.
     */
    private String readServerUrl(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String url = metaData == null ? null : metaData.getString(SERVER_URL_KEY);
            if (!TextUtils.isEmpty(url)) return url;
        } catch (PackageManager.NameNotFoundException e) {
            logger.w("error when reading " + SERVER_URL_KEY, e);
        }
        logger.w("no " + SERVER_URL_KEY + " in the manifest, nothing will be sent");
        return "";
    }

    /**
     * Pairs keyValues as key and value in order, and keys must be Strings. A trailing odd key is
     * skipped, and a null value leaves no key, because org.json's put removes it: message("x",
     * "code", 3, "msg", null, "y") gives {"msgType":"x","code":3}.
     */
    private JSONObject message(String msgType, Object... keyValues) {
        JSONObject message = new JSONObject();
        try {
            message.put("msgType", msgType);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                message.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            logger.w("error when building message " + msgType, e);
        }
        return message;
    }

    // Adds the public fields of info under their names; a Date in epoch seconds, as the game gives it.
    private JSONObject with(JSONObject message, Object info) {
        // getFields lists public fields, inherited ones included, so subclasses such as
        // VirtualCurrencyGainInfo send their parent's fields too. info must not be null, and
        // static fields are skipped.
        for (Field field : info.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                Object value = field.get(info);
                // A Date is sent in whole seconds, so 90 500 ms becomes 90. Other values go in as
                // they are, and a null field removes any key of that name already in the message.
                message.put(field.getName(), value instanceof Date ? ((Date) value).getTime() / 1000 : value);
            } catch (IllegalAccessException | JSONException e) {
                logger.w("error when adding " + field.getName(), e);
            }
        }
        return message;
    }

    private void report(JSONObject message) {
        // Messages made before init or after destroy are not kept for later; they are logged and
        // lost.
        if (context == null || TextUtils.isEmpty(serverUrl)) {
            logger.w("not initialised or no server, message dropped: " + message);
            return;
        }
        try {
            // These are put after the event's own fields, so an event field named appId, channel,
            // unionId or time is replaced. time is in milliseconds, unlike the seconds used for
            // Date fields.
            message.put("appId", appId);
            message.put("channel", channel);
            message.put("unionId", unionId);
            message.put("time", System.currentTimeMillis());
            for (Map.Entry<String, String> attribute : commonAttributes.entrySet()) {
                message.put(attribute.getKey(), attribute.getValue());
            }
        } catch (JSONException e) {
            logger.w("error when adding the common fields", e);
        }
        // The filter is given the finished message, common fields included.
        if (messageFilter.exclude(message)) {
            logger.d("message excluded by the report strategy: " + message.optString("msgType"));
            return;
        }
        // Serialised here on the caller's thread; only the post runs on the send thread.
        messageSender.send(message.toString());
    }
}
