/*
 * Holds the state of one request on top of Packet: payload, callback, owning Connection, timeout,
 * retry count, enabled flag, status, error code and timestamp. Every field is reached through
 * plain accessors that do no checks. EventHandler hands a finished instance back to its Connection
 * through onCommandResult, which it reads from the "target" key of the message bundle.
 */
package net.garrobex;

import packet.Packet;

import protocol.frame.ExtraData;

import app.callback.ResultCallback;

import app.usb.host.MessageType;

import app.connection.Connection;

/**
 * Per-request state. Defaults are link type JaldeNo4, timeout 500, 5 retries and enabled, with
 * status and error code at 0.
 */
public abstract class Request2 extends Packet {
    /**
     * Package-private, so classes in net.garrobex can read or replace it directly without
     * setLinkType.
     */
    MessageType linkType = MessageType.JaldeNo4;

    private byte[] payload;
    private ResultCallback callback;
    private int status;
    /**
     * The setters for timeout and retryCount accept any value, including zero or negative, with no
     * range checks.
     */
    private int timeout = 500;
    private Connection session;
    private int retryCount = 5;
    private boolean enabled = true;
    /**
     * Stored exactly as given, and no unit is enforced in this class.
     */
    private long timestamp;
    private boolean done;
    private int errorCode = 0;
    private ExtraData keyInfo;




    //////setter//////
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setSession(Connection session) {
        this.session = session;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }


    ////////////implementation//////////////

    @Override
    public ResultCallback getCallback() {
        return callback;
    }

    @Override
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    ///////getters////////////

    public byte[] getPayload() {
        return payload;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public MessageType getLinkType() {
        return linkType;
    }

    public int getStatus() {
        return status;
    }

    public int getTimeout() {
        return timeout;
    }

    public Connection getSession() {
        return session;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDone() {
        return done;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Replaces the JaldeNo4 default for this request only.
     */
    public void setLinkType(MessageType linkType) {
        this.linkType = linkType;

    }

    public void setKeyInfo(ExtraData keyInfo) {
        this.keyInfo = keyInfo;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
