/*
 * Keeps one shared store of the current camera parameters. getInstance lazily creates a single
 * instance, which holds a replaceable acknowledgement object and a fixed JSON parameters object,
 * both built in the constructor.
 */
package com.briritor.x8sdk.entity;

import app.ack.AckCameraCurrentParameters;

import wa.CameraParamsJson;

public class X8CameraParamsValue {

    private static volatile X8CameraParamsValue paramsValue = null;

    public static X8CameraParamsValue getInstance() {
        // Double-checked locking: the unlocked null test skips the lock once the instance exists,
        // the second test inside the lock stops two threads from both constructing it, and the
        // volatile field makes the fully built instance visible to other threads.
        if (paramsValue == null) {
            synchronized (X8CameraParamsValue.class) {
                if (paramsValue == null) {
                    paramsValue = new X8CameraParamsValue();
                }
            }
        }
        return paramsValue;
    }

    private AckCameraCurrentParameters ackCameraCurrentParameters;

    private final CameraParamsJson curParamsJson;

    public AckCameraCurrentParameters getAckCameraCurrentParameters() {
        return ackCameraCurrentParameters;
    }

    public CameraParamsJson getCurParamsJson() {
        return curParamsJson;
    }

    public void setAckCameraCurrentParameters(AckCameraCurrentParameters ackCameraCurrentParameters) {
        this.ackCameraCurrentParameters = ackCameraCurrentParameters;
    }

    public X8CameraParamsValue() {
        curParamsJson = new CameraParamsJson();
        ackCameraCurrentParameters = new AckCameraCurrentParameters();
    }
}
