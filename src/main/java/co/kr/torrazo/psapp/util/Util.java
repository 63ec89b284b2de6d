package co.kr.torrazo.psapp.util;

import android.os.Environment;

public class Util {
    /**
     * Whether the primary external storage can be removed (an SD card rather than built-in storage).
     */
    public static boolean isExternalStorageRemovable() {
        // Read from the device on every call.
        return Environment.isExternalStorageRemovable();
    }
}
