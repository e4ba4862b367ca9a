/*
 * Stand-in for the app's native FPV player library (libfpvplayer; its source is not in the tree).
 * FPVPlayer's four native methods:
 *  - native_init(surface): a player bound to the surface, returned as a handle;
 *  - native_renderData(yuv, ...): draws one decoded YUV frame (from FPVDecoder) on that surface,
 *    through fpvstandin.FrameRenderer;
 *  - native_decodeData(...): the ffmpeg software decoder, which this stand-in does not have: it
 *    decodes nothing and returns false;
 *  - native_unInit(handle): releases the player.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    jobject surface;
} player_t;

JNIEXPORT jlong JNICALL Java_com_briritor_media_FPVPlayer_native_1init(JNIEnv *env, jobject thiz, jobject surface) {
    player_t *player = calloc(1, sizeof(player_t));
    if (player == NULL) {
        return 0;
    }
    player->surface = surface == NULL ? NULL : (*env)->NewGlobalRef(env, surface);
    return (jlong) (intptr_t) player;
}

JNIEXPORT jboolean JNICALL Java_com_briritor_media_FPVPlayer_native_1renderData(JNIEnv *env, jobject thiz,
        jbyteArray yuv, jint length, jint width, jint height, jint colorFormat, jlong handle) {
    player_t *player = (player_t *) (intptr_t) handle;
    if (player == NULL || player->surface == NULL) {
        return JNI_FALSE;
    }
    jclass renderer = (*env)->FindClass(env, "fpvstandin/FrameRenderer");
    if (renderer == NULL) {
        return JNI_FALSE;
    }
    jmethodID render = (*env)->GetStaticMethodID(env, renderer, "render", "(Landroid/view/Surface;[BIIII)Z");
    if (render == NULL) {
        return JNI_FALSE;
    }
    return (*env)->CallStaticBooleanMethod(env, renderer, render, player->surface, yuv, length, width, height, colorFormat);
}

JNIEXPORT jboolean JNICALL Java_com_briritor_media_FPVPlayer_native_1decodeData(JNIEnv *env, jobject thiz,
        jbyteArray data, jint length, jlong handle) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_briritor_media_FPVPlayer_native_1unInit(JNIEnv *env, jobject thiz, jlong handle) {
    player_t *player = (player_t *) (intptr_t) handle;
    if (player == NULL) {
        return;
    }
    if (player->surface != NULL) {
        (*env)->DeleteGlobalRef(env, player->surface);
    }
    free(player);
}
