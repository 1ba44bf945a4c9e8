package com.obvinor.obvinor_sdk.remote;

import com.obvinor.obvinor_sdk.ObviNorException;

/**
 * Sends one request to a server and returns its checked answer.
 */
public interface MessageHandler {
    Message sendAndReceiveMessage(Message message) throws ObviNorException;
}
