/*
 * Turns an action's data string into a one-shot vibration pattern: "short" gives 100 ms after no
 * delay, any other value 300 ms, and vibrate plays it once, since repeat index -1 disables
 * repetition.
 */
package com.dorvania.framework.data.yubl.element.assets;

import android.content.Context;
import android.os.Vibrator;

public class YublElementActionVibrate {

    private static final String TAG = "YublElementActionVibrate";
    long[] pattern;

    public YublElementActionVibrate(String data) {

        switch (data) {

            case "short":
                pattern = new long[] { 0, 100 };
                break;

            default:
                pattern = new long[] { 0, 300 };
                break;
        }

    }

    public void vibrate(Context context) {

        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(pattern, -1);
    }
}
