/*
 * Picks the 64- or 32-bit native library suffix from whether the device lists any 64-bit ABI.
 */
package www.xdsw.Aoe.update;

import android.os.Build;

public class CPUInfo {
    /**
     * "64" when the phone runs 64-bit code, else "32": the suffix of the native libraries to load.
     */
    public static String getArchType() {
        return Build.SUPPORTED_64_BIT_ABIS.length > 0 ? "64" : "32";
    }
}
