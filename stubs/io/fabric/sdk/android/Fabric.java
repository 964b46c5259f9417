// Stand-in for Fabric (io.fabric.sdk.android), which is not served: accepts the kits and does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Fabric singleton;

    private Fabric() {
    }

    /**
     * The context and kits are ignored, unlike Fabric, which sets up each kit it is given.
     */
    public static Fabric with(Context context, Kit... kits) {
        if (singleton == null) singleton = new Fabric();
        return singleton;
    }
}
