/*
 * Decides whether an outgoing JSON message should be dropped rather than reported, using the
 * exclude entry of a DataReportStrategy that this filter creates and owns. The entry is a
 * comma-separated list of message types. The entry all excludes every message, and a custom.event
 * message can also be excluded by its type joined with its eventId. A failure to parse the message
 * or read its fields counts as not excluded, so that message is reported.
 */
package com.fenredor.data.client.whalesdk.impl.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.fenredor.data.client.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class MessageFilter {
    private final static Logger logger = new Logger(MessageFilter.class.getName());

    private static final String MESSAGE_MSG_TYPE_ALL = "all";

    private static final String MESSAGE_FIELD_EVENT_ID = "eventId";
    private static final String MESSAGE_FIELD_MSG_TYPE = "msgType";
    private static final String MESSAGE_FIELD_MSG_TYPE_VALUE_CUSTOM_EVENT = "custom.event";
    private static final String STRATEGY_FIELD_EXCLUDE = "exclude";

    private static final String SEPARATOR = ",";


    private DataReportStrategy dataReportStrategy = null;


    public MessageFilter( Context context, String remoteUrl, String appId )
    {
        dataReportStrategy = new DataReportStrategy( context, remoteUrl, appId );
    }


    private List<String> getExcludeList()
    {
        String exclude = dataReportStrategy.getDataReportStrategyByKey(STRATEGY_FIELD_EXCLUDE);

        // A missing or empty setting excludes nothing, and this includes the time before the
        // strategy has loaded.
        if (TextUtils.isEmpty(exclude)) return  Collections.emptyList();

        // Entries are split on commas exactly as written, with no trimming, so "network.delay,
        // custom.event" yields " custom.event" with a leading space.
        String[] excludeArray = exclude.split(SEPARATOR);

        if (null == excludeArray) return  Collections.emptyList();

        List<String> excludeList = new ArrayList<>();
        Collections.addAll(excludeList, excludeArray);

        return excludeList;

    }

    /**
     *
     * @param message
     * @return true : need exclude false : need report to data server
     */
    public boolean exclude( String message )
    {
        JSONObject jsonObj = null;
        try
        {
           // Text that is not valid JSON is logged, and false is returned below, so the message is
           // reported.
           jsonObj = new JSONObject(message);
           return exclude(jsonObj);
        }catch( Exception ex )
        {
            logger.e("error when MessageFilter.exclude()", ex);
        }

        return false;
    }

    /**
     *
     * @param jsonObj
     * @return true : need exclude false : need report to data server
     */
    public boolean exclude( JSONObject jsonObj )
    {
        try
        {
            List<String> excludeList = getExcludeList();

            // all is checked before msgType is read, so it also excludes a message that has no
            // msgType.
            if( excludeList.contains(MESSAGE_MSG_TYPE_ALL)) return true;

            String  msgTypeValue = jsonObj.getString( MESSAGE_FIELD_MSG_TYPE  );
            // Only the message value is lower-cased, so a list entry matches only if it is written
            // in lower case.
            boolean isExcluded = excludeList.contains(msgTypeValue.toLowerCase());

            // Example: with exclude "custom.event.login", a message with msgType custom.event and
            // eventId Login gives custom.event.Login, which lower-cases to a match. The equals
            // test is exact, so a differently cased custom.event skips this step.
            if (MESSAGE_FIELD_MSG_TYPE_VALUE_CUSTOM_EVENT.equals(msgTypeValue) && ! isExcluded ){
                isExcluded = excludeList.contains((msgTypeValue + "." + jsonObj.getString(MESSAGE_FIELD_EVENT_ID)).toLowerCase());
            }
            return isExcluded;

        }catch( Exception ex )
        {
            // A missing msgType, or a missing eventId that the custom.event step reads, throws
            // JSONException and ends here, so the message is reported.
            logger.e("error when MessageFilter.exclude()", ex);
        }
        return false;
    }
}
