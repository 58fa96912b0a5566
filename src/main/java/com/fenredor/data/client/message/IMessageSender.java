package com.fenredor.data.client.message;

/**
 * Sends one report message, a JSON text, to the collector.
 */
public interface IMessageSender {
    void send(String message);
}
