/*
 * Checks connectivity through ConnectivityManager's active network. When there is no active
 * network at all, the check counts the network as unavailable.
 */
package www.xdsw.Aoe.ucgamesdk;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class APNUtil
{
    /**
     * Whether the phone has a connected network at this moment.
     */
    public static boolean isNetworkAvailable(Context context)
    {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
