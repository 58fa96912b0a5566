/*
 * Pings the host held in a PingResultInfo on an AsyncTask background thread, then sends the
 * outcome through an IMessageSender as one JSON message of type network.delay. PingUtil.ping fills
 * the info object in place, and doInBackground then reads the pass flag, delay and lost-package
 * text back from it. The info given to the constructor or setter is therefore both the input and
 * the output of the task.
 */
package com.fenredor.data.client.whalesdk.impl.ping;

import android.os.AsyncTask;

import com.fenredor.data.client.message.IMessageSender;
import com.fenredor.data.client.utils.Logger;

import org.json.JSONObject;

public class PingTask extends AsyncTask<Object, Object, Object> {

    private final static Logger logger = new Logger(PingTask.class.getName());

    private PingResultInfo pingResultInfo = null;
    private IMessageSender messageSender = null;

    private static final String CATCH_UNEXPECT_EXCEPTION
        = "catch unexpect exception";

    public PingTask(PingResultInfo info, IMessageSender messageSender) {
        pingResultInfo = info;
        this.messageSender = messageSender;
    }

    @Override
    public Object doInBackground(Object... params) {
        try {
            PingUtil.ping(pingResultInfo);
            int delay = 0 ;
            // The delay is parsed only for a passed ping, and 0 is sent otherwise. A delay that is
            // not a plain integer throws NumberFormatException, which the catch below logs, and
            // then no message is sent.
            if( pingResultInfo.getIsPassed()){
                delay = Integer.parseInt(pingResultInfo.getDelay());
            }
            JSONObject json = new JSONObject();
            json.put("msgType", "network.delay");
            json.put("serverHost", pingResultInfo.getServerHost());
            json.put("isPingPassed", pingResultInfo.getIsPassed());
            json.put("delay", delay);
            json.put("lostPackage", pingResultInfo.getLostPackage());
            messageSender.send(json.toString());
        } catch (Exception e) {
            logger.w(CATCH_UNEXPECT_EXCEPTION + e.getMessage());
        }
        // The task has no result value, so sending the message is its only effect.
        return null;
    }

    /**
     * get the ping result
     *
     * @return the result information
     */
    public PingResultInfo getPingResultInfo() {
        return pingResultInfo;
    }

    /**
     * set the ping result
     *
     * @param pingResultInfo
     */
    public void setPingResultInfo(PingResultInfo pingResultInfo) {
        this.pingResultInfo = pingResultInfo;
    }

}
