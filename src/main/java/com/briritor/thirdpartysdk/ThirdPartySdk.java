package com.briritor.thirdpartysdk;

import android.content.Context;

import app.util2.ImageLoader;

/**
 * Starts the outside libraries the app needs before its first screen: the image pipeline that
 * the albums' picture views draw with.
 */
public class ThirdPartySdk {

    public static void init(Context context) {
        ImageLoader.init(context);
    }
}
