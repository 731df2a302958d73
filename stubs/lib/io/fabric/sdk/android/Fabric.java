// Stand-in for io.fabric.sdk.android.Fabric (Fabric SDK, not served by any registry): there is no
// crash reporting service, so starting kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    public static void with(Context context, Kit... kits) {
    }
}
