/*
 * Holds the data report strategy, a flat map of string keys to string values, and keeps it up to
 * date. Construction starts a background thread that waits 1 second and loads the last stored
 * strategy JSON from preferences. After a random delay it fetches the strategy once from remoteUrl
 * with the appId, and stores the response for later start-ups. Every load goes through
 * setDataReportStrategy, which replaces the shared map; getDataReportStrategyByKey returns null
 * until a first load succeeds.
 */
package com.fenredor.data.client.whalesdk.impl.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.fenredor.data.client.utils.HttpUtil;
import com.fenredor.data.client.utils.Logger;
import com.fenredor.data.client.utils.Util;
import com.fenredor.data.client.whalesdk.impl.utils.PreferenceUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataReportStrategy
{
    private final static Logger logger = new Logger(DataReportStrategy.class.getName());

    private static final String STRATEGY_FILENAME = "whalesdk_strategy";

    private static String STRATEGY_KEY = "data_report_strategy";

    /**
     * Static, so every instance reads and replaces the same map; the latest load wins. Volatile,
     * as each instance's lock guards only that instance; a loaded map is replaced, never changed.
     */
    private static volatile Map<String, String> dataReportStrategy = null;

    private Context context = null;
    private String  remoteUrl = null;
    private String  appId = null;


    /**
     * The update thread is started at the end of the constructor, after the fields it reads have
     * been set.
     */
    public DataReportStrategy( Context context, String remoteUrl, String appId )
    {
        this.remoteUrl = remoteUrl;
        this.appId = appId;
        this.context = context;
        startUpdateStrategyThread();
    }

    private Map<String, String> json2Map( JSONObject jsonObj ) throws JSONException
    {
        if( null == jsonObj)
        {
            return null;
        }

        Map<String, String > map = new HashMap<String, String>();

        for( Iterator<String> iter = jsonObj.keys(); iter.hasNext();)
        {
            String key = iter.next();
            map.put( key, jsonObj.getString( key ));
        }

        return map;
    }

    private synchronized void setDataReportStrategy( String strategyStr )
    {
        // A null or empty string keeps the current map, so an empty server reply does not clear a
        // strategy loaded from preferences.
        if (TextUtils.isEmpty(strategyStr))
        {
            return;
        }

        Map<String, String> map = null;

        try
        {
            JSONObject configGroup = new JSONObject(strategyStr);
            map = json2Map(configGroup);
        } catch (JSONException ex)
        {
            logger.w("error when MessageFilter.initDataReportStrategyConfig");

            // Unparseable JSON replaces the strategy with an empty map, so every key then reads
            // null.
            map = new HashMap<String, String>();

        }

        dataReportStrategy = map;
    }


    private void startUpdateStrategyThread(){
        new Thread( new Runnable(){
            @Override
            public void run() {
                updateStrategy();
            }
        }, "UPDATE-WHALE_SDK_STRATEGY-THREAD").start();
    }

    private void updateStrategy() {
        try {

            Util.threadSleep(1 * 1000);


            initStrategyByLocalPreference();

            //延迟 5 - 25 分钟，避免流量突发
            int delaySeconds = Math.abs((int) (Math.random() * 20 * 60));
            delaySeconds += 300;


            Util.threadSleep(delaySeconds * 1000);

            // The server fetch runs once per instance, and an IOException from it is logged by the
            // catch below.
            initStrategyByStrategyServer();

        } catch (Exception e)
        {
            logger.w("error when DataReportStrategy.updateStrategy()", e);
        }
    }

    public synchronized String getDataReportStrategyByKey( String key )
    {
        // Returns null before the first successful load, and also for a key that is not in the
        // map.
        if( null == dataReportStrategy) return null;
        return dataReportStrategy.get(key);
    }

    public void initStrategyByLocalPreference()
    {
        String strategyJson = PreferenceUtil.get( context, STRATEGY_FILENAME, STRATEGY_KEY );
        setDataReportStrategy( strategyJson );
    }

    public void initStrategyByStrategyServer() throws IOException
    {
        String url = this.remoteUrl + "?appId=" + this.appId;

        String strategyJson = HttpUtil.httpGet( url );
        setDataReportStrategy( strategyJson );
        // A non-empty response is stored as received, so the next start-up's preference load
        // applies it; an empty one keeps the stored strategy, as it keeps the map.
        if (!TextUtils.isEmpty(strategyJson))
        {
            PreferenceUtil.write(context, STRATEGY_FILENAME , STRATEGY_KEY, strategyJson );
        }

    }
}
