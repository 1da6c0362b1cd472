/*
 * Sets the native library folder to the cache directory before running the real application
 * start-up.
 */
package brameza.commerce.application;

/**
 * Robolectric's host part: it uses this class in place of XuePayApplication. Robolectric gives the
 * application no native library folder, which Fresco's SoLoader reads at start.
 */
public class TestXuePayApplication extends XuePayApplication {
    @Override
    public void onCreate() {
        // This must come before super.onCreate, because that start-up reads the folder.
        getApplicationInfo().nativeLibraryDir = getCacheDir().getPath();
        super.onCreate();
    }
}
