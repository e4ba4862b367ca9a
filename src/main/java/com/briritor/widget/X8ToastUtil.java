/*
 * Forwards to TipsToast.popup. The text form goes through String.valueOf, so null text shows as
 * "null", and showShort uses Toast.LENGTH_SHORT.
 */
package com.briritor.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toast: the TipsToast style, one at a time.
 */
public class X8ToastUtil {

    public static void showToast(Context context, CharSequence text, int duration) {
        TipsToast.popup(context, String.valueOf(text), duration);
    }

    public static void showToast(Context context, int resId, int duration) {
        TipsToast.popup(context, resId, duration);
    }

    public static void showShort(Context context, int resId) {
        showToast(context, resId, Toast.LENGTH_SHORT);
    }
}
