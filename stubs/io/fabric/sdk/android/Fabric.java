// Stand-in for Fabric (io.fabric.sdk.android.Fabric), which Maven Central does not serve.
// It starts nothing and sends nothing: it only notes, once, the kits the app starts it with.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private static Fabric singleton;

    private Fabric() {
    }

    /**
     * Takes any objects; the library's with() accepts only Kit instances.
     */
    public static synchronized Fabric with(Context context, Object... kits) {
        if (singleton == null) {
            singleton = new Fabric();
            Log.d("Fabric", "initialised with " + kits.length + " kit(s)");
        }
        return singleton;
    }
}
