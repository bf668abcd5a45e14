package tr.brirovex.istanbul.mplus;

import com.facebook.soloader.SoLoader;

/**
 * The host's part under Robolectric: SoLoader finds no native library folder here, so it is put in
 * test mode before APP initialises Fresco.
 */
public class TestAPP extends APP {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
