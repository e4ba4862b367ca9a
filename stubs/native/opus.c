/*
 * Stand-in for the Opus codec library the app's OpusHelper binds to (libopus with the app's JNI
 * glue; neither is in the tree). It is a plain codec, not Opus: each 16-bit little-endian PCM
 * sample is coded as one G.711 mu-law byte, and decoding expands the bytes back to 16-bit PCM.
 * OpusHelper's six natives: create/destroy encoder and decoder handles, encode, decode.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    int format;
    int rate;
} codec_t;

static unsigned char mulaw_encode(int16_t pcm) {
    const int BIAS = 0x84, CLIP = 32635;
    int sign = (pcm >> 8) & 0x80;
    int sample = sign ? -(int) pcm : pcm;
    if (sample > CLIP) sample = CLIP;
    sample += BIAS;
    int exponent = 7;
    for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) exponent--;
    int mantissa = (sample >> (exponent + 3)) & 0x0F;
    return (unsigned char) ~(sign | (exponent << 4) | mantissa);
}

static int16_t mulaw_decode(unsigned char u) {
    u = ~u;
    int sign = u & 0x80, exponent = (u >> 4) & 0x07, mantissa = u & 0x0F;
    int sample = ((mantissa << 3) + 0x84) << exponent;
    sample -= 0x84;
    return (int16_t) (sign ? -sample : sample);
}

static jlong create(jint format, jint rate) {
    codec_t *c = calloc(1, sizeof(codec_t));
    if (c == NULL) return 0;
    c->format = format;
    c->rate = rate;
    return (jlong) (intptr_t) c;
}

JNIEXPORT jlong JNICALL Java_com_briritor_media_OpusHelper_nativeCreateEncoder(JNIEnv *env, jobject thiz, jint format, jint rate) {
    return create(format, rate);
}

JNIEXPORT jlong JNICALL Java_com_briritor_media_OpusHelper_nativeCreateDecoder(JNIEnv *env, jobject thiz, jint format, jint rate) {
    return create(format, rate);
}

JNIEXPORT void JNICALL Java_com_briritor_media_OpusHelper_nativeDestroyEncoder(JNIEnv *env, jobject thiz, jlong handle) {
    free((codec_t *) (intptr_t) handle);
}

JNIEXPORT void JNICALL Java_com_briritor_media_OpusHelper_nativeDestroyDecoder(JNIEnv *env, jobject thiz, jlong handle) {
    free((codec_t *) (intptr_t) handle);
}

/* Returns the number of coded bytes, or -1 for a bad handle. */
JNIEXPORT jint JNICALL Java_com_briritor_media_OpusHelper_nativeEncode(JNIEnv *env, jobject thiz, jlong handle,
        jbyteArray pcm, jbyteArray out) {
    if (handle == 0 || pcm == NULL || out == NULL) return -1;
    jsize samples = (*env)->GetArrayLength(env, pcm) / 2;
    jsize room = (*env)->GetArrayLength(env, out);
    jsize n = samples < room ? samples : room;
    jbyte *in = (*env)->GetByteArrayElements(env, pcm, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, out, NULL);
    for (jsize i = 0; i < n; i++) {
        int16_t s = (int16_t) ((in[2 * i] & 0xFF) | (in[2 * i + 1] << 8));
        dst[i] = (jbyte) mulaw_encode(s);
    }
    (*env)->ReleaseByteArrayElements(env, pcm, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, out, dst, 0);
    return n;
}

/* Returns the number of PCM bytes written, or -1 for a bad handle. */
JNIEXPORT jint JNICALL Java_com_briritor_media_OpusHelper_nativeDecode(JNIEnv *env, jobject thiz, jlong handle,
        jbyteArray coded, jbyteArray pcmOut) {
    if (handle == 0 || coded == NULL || pcmOut == NULL) return -1;
    jsize count = (*env)->GetArrayLength(env, coded);
    jsize room = (*env)->GetArrayLength(env, pcmOut) / 2;
    jsize n = count < room ? count : room;
    jbyte *in = (*env)->GetByteArrayElements(env, coded, NULL);
    jbyte *dst = (*env)->GetByteArrayElements(env, pcmOut, NULL);
    for (jsize i = 0; i < n; i++) {
        int16_t s = mulaw_decode((unsigned char) in[i]);
        dst[2 * i] = (jbyte) (s & 0xFF);
        dst[2 * i + 1] = (jbyte) ((s >> 8) & 0xFF);
    }
    (*env)->ReleaseByteArrayElements(env, coded, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, pcmOut, dst, 0);
    return n * 2;
}
