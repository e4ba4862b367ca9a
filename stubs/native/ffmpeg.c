/*
 * Stand-in for the ffmpeg library FPVPlayer and PcmConverter load (no build of it exists for this
 * host). The app's FPV path only needs it loaded: the H.264 decoding is done by MediaCodec,
 * FPVDecoder. For PcmConverter (the megaphone's text to speech) it holds the resampler: 16-bit mono
 * PCM from one rate to another by linear interpolation between neighbouring samples.
 * PcmConverter's six natives: native_init (stores the handle in the object's nativeConverterId,
 * 0 on success, -1 for any other format or channel count), feed_data, flush (converts what is
 * left, the last sample held), get_converted_size (bytes ready), receive_converted_data (copies
 * them out, returns the count) and close.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FMT_S16 1

typedef struct {
    int src_rate, dst_rate;
    int16_t *in;           /* input samples not yet passed */
    int in_len, in_cap;
    long long in_base;     /* stream index of in[0] */
    long long out_next;    /* stream index of the next output sample */
    int odd, has_odd;      /* a byte left over from the last feed */
    int16_t *out;          /* converted samples not yet received */
    int out_len, out_cap;
} converter_t;

static converter_t *handle_of(jlong id) {
    return (converter_t *) (intptr_t) id;
}

static int grow(int16_t **buf, int *cap, int need) {
    if (need <= *cap) return 0;
    int cap2 = need * 2;
    int16_t *p = realloc(*buf, (size_t) cap2 * sizeof(int16_t));
    if (p == NULL) return -1;
    *buf = p;
    *cap = cap2;
    return 0;
}

/* Makes each output sample whose neighbours have come in (all that are left, on flush). */
static int convert(converter_t *c, int flush) {
    for (;;) {
        long long pos = c->out_next * c->src_rate;
        long long idx = pos / c->dst_rate - c->in_base;
        long long frac = pos % c->dst_rate;
        if (idx >= c->in_len || (!flush && frac != 0 && idx + 1 >= c->in_len)) break;
        int a = c->in[idx];
        int b = idx + 1 < c->in_len ? c->in[idx + 1] : a;
        if (grow(&c->out, &c->out_cap, c->out_len + 1) != 0) return -1;
        c->out[c->out_len++] = (int16_t) (a + (b - a) * frac / c->dst_rate);
        c->out_next++;
    }
    long long keep = c->out_next * c->src_rate / c->dst_rate - c->in_base;
    if (keep > c->in_len) keep = c->in_len;
    if (keep > 0) {
        memmove(c->in, c->in + keep, (size_t) (c->in_len - keep) * sizeof(int16_t));
        c->in_len -= (int) keep;
        c->in_base += keep;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_briritor_media_PcmConverter_native_1init(JNIEnv *env, jobject thiz,
        jint src_channels, jint src_format, jint src_rate, jint dst_channels, jint dst_format, jint dst_rate) {
    if (src_channels != 1 || dst_channels != 1 || src_format != FMT_S16 || dst_format != FMT_S16
            || src_rate <= 0 || dst_rate <= 0) return -1;
    converter_t *c = calloc(1, sizeof(converter_t));
    if (c == NULL) return -1;
    c->src_rate = src_rate;
    c->dst_rate = dst_rate;
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "nativeConverterId", "J");
    (*env)->SetLongField(env, thiz, field, (jlong) (intptr_t) c);
    return 0;
}

JNIEXPORT void JNICALL Java_com_briritor_media_PcmConverter_native_1close(JNIEnv *env, jobject thiz, jlong id) {
    converter_t *c = handle_of(id);
    if (c == NULL) return;
    free(c->in);
    free(c->out);
    free(c);
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "nativeConverterId", "J");
    (*env)->SetLongField(env, thiz, field, 0);
}

/* Takes little-endian 16-bit samples; returns 0, or -1 for no converter. */
JNIEXPORT jint JNICALL Java_com_briritor_media_PcmConverter_native_1feed_1data(JNIEnv *env, jobject thiz, jlong id,
        jbyteArray pcm, jint len) {
    converter_t *c = handle_of(id);
    if (c == NULL || pcm == NULL || len < 0 || len > (*env)->GetArrayLength(env, pcm)) return -1;
    if (grow(&c->in, &c->in_cap, c->in_len + (len + 1) / 2) != 0) return -1;
    jbyte *bytes = (*env)->GetByteArrayElements(env, pcm, NULL);
    for (jint i = 0; i < len; i++) {
        if (c->has_odd) {
            c->in[c->in_len++] = (int16_t) ((c->odd & 0xFF) | (bytes[i] << 8));
            c->has_odd = 0;
        } else {
            c->odd = bytes[i];
            c->has_odd = 1;
        }
    }
    (*env)->ReleaseByteArrayElements(env, pcm, bytes, JNI_ABORT);
    return convert(c, 0);
}

JNIEXPORT void JNICALL Java_com_briritor_media_PcmConverter_native_1flush(JNIEnv *env, jobject thiz, jlong id) {
    converter_t *c = handle_of(id);
    if (c != NULL) convert(c, 1);
}

JNIEXPORT jint JNICALL Java_com_briritor_media_PcmConverter_native_1get_1converted_1size(JNIEnv *env, jobject thiz, jlong id) {
    converter_t *c = handle_of(id);
    return c == NULL ? 0 : c->out_len * 2;
}

/* Copies as many converted bytes as fit; returns their count. */
JNIEXPORT jint JNICALL Java_com_briritor_media_PcmConverter_native_1receive_1converted_1data(JNIEnv *env, jobject thiz,
        jlong id, jbyteArray dst) {
    converter_t *c = handle_of(id);
    if (c == NULL || dst == NULL) return 0;
    int n = (*env)->GetArrayLength(env, dst) / 2;
    if (n > c->out_len) n = c->out_len;
    jbyte *bytes = (*env)->GetByteArrayElements(env, dst, NULL);
    for (int i = 0; i < n; i++) {
        bytes[2 * i] = (jbyte) (c->out[i] & 0xFF);
        bytes[2 * i + 1] = (jbyte) ((c->out[i] >> 8) & 0xFF);
    }
    (*env)->ReleaseByteArrayElements(env, dst, bytes, 0);
    memmove(c->out, c->out + n, (size_t) (c->out_len - n) * sizeof(int16_t));
    c->out_len -= n;
    return n * 2;
}
