// Stand-in for Fabric's SDK entry point (io.fabric.sdk.android.Fabric): keeps the kits it was started with; no server.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {

    private static volatile Fabric singleton;

    private final List<Object> kits;

    private Fabric(Object[] kits) {
        this.kits = Collections.unmodifiableList(Arrays.asList(kits));
    }

    public static Fabric with(Context context, Object... kits) {
        singleton = new Fabric(kits);
        return singleton;
    }

    public static boolean isInitialized() {
        return singleton != null;
    }

    public List<Object> getKits() {
        return kits;
    }
}
