package com.fenredor.data.client.utils;

public class Util {
    /**
     * Sleeps for ms milliseconds; an interrupt ends the sleep early and is kept on the thread.
     */
    public static void threadSleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
