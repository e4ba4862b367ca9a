package com.briritor.x8sdk.entity;

/**
 * Audio stream settings for the megaphone: sample rate, frame size and count, then one byte each
 * for play type, channel, encoding, volume, sound type and stream id.
 */
public class VoiceInitParam {
    public int sampleRate;
    public int frameSize;
    public int frameCount;
    public byte playType;
    public byte channel;
    public byte encodeType;
    public byte volume;
    public byte sound_type;
    public byte streamId;
}
