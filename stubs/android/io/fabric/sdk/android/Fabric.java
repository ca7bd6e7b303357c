// Stand-in for Fabric (the crash-reporting service's start-up, not served): nothing starts it here.
package io.fabric.sdk.android;

public class Fabric {

    public static boolean isInitialized() {
        return false;
    }
}
