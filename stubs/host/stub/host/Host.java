// Stand-in for what a phone and its surroundings have before the app starts: the "AndroidKeyStore"
// provider built into Android (stub.keystore) and the CA / signing server (stub.server). Tests and
// the Robolectric start call Host.setUp() first; nothing in src/main installs or names these.
package stub.host;

import stub.keystore.AndroidKeyStoreProvider;
import stub.server.CaServer;

public final class Host {

    private Host() {
    }

    /** Installs the key store provider unless present and makes sure the server listens. */
    public static void setUp() {
        AndroidKeyStoreProvider.install();
        CaServer.ensureStarted();
    }
}
