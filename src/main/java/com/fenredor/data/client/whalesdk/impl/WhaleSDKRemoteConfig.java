package com.fenredor.data.client.whalesdk.impl;

import android.content.Context;

import com.fenredor.data.client.whalesdk.impl.utils.PreferenceUtil;

import org.json.JSONObject;

/**
 * Settings the whale server hands out with the report strategy (DataReportStrategy stores its
 * answer in preferences): the Ocean Engine app id and channel. Empty until the server sent them.
 */
public class WhaleSDKRemoteConfig {
    private static final WhaleSDKRemoteConfig sInstance = new WhaleSDKRemoteConfig();

    private Context context;

    public static WhaleSDKRemoteConfig getInstance() {
        return sInstance;
    }

    void init(Context context) {
        this.context = context;
    }

    public String getOceanAppId() {
        return get("oceanAppId");
    }

    public String getOceanChannel() {
        return get("oceanChannel");
    }

    private String get(String key) {
        if (context == null) return "";
        String stored = PreferenceUtil.get(context, "whalesdk_strategy", "data_report_strategy");
        if (stored == null) return "";
        try {
            return new JSONObject(stored).optString(key);
        } catch (Exception e) {
            return "";
        }
    }
}
