/* Stand-in for the Fabric SDK (not served): remembers the kits it was started with; sends nothing. */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Fabric {
    private static volatile List<Kit> kits = Collections.emptyList();

    public static void with(Context context, Kit... started) {
        kits = Arrays.asList(started);
    }

    public static boolean isInitialized() {
        return !kits.isEmpty();
    }
}
