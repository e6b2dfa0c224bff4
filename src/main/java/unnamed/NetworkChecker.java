/*
 * Reports whether any network known to ConnectivityManager is currently connected, using
 * getAllNetworks with getNetworkInfo on Lollipop and later and getAllNetworkInfo before it.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

public final class NetworkChecker {
    /**
     * 检测网络是否可用
     *
     * @param context context
     * @return 是否可用
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Context context) {
        // Any exception, such as one from a null context, is printed and leads to false.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // Before Lollipop getAllNetworks does not exist, so the older array of NetworkInfo
                // objects is scanned instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();
                    if (allNetworkInfo != null) {
                        for (int i = 0; i < allNetworkInfo.length; i++) {
                            if (allNetworkInfo[i] != null) {
                                if (allNetworkInfo[i].isConnected()) {
                                    return true;
                                }
                            }
                        }
                    }
                } else {
                    Network[] allNetworks = connectivityManager.getAllNetworks();
                    if (allNetworks != null) {
                        // Stops at the first connected network; entries whose info is null are
                        // skipped, and a null or empty array leaves the result false.
                        for (int i = 0; i < allNetworks.length; i++) {
                            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(allNetworks[i]);
                            if (networkInfo == null) {
                                continue;
                            }
                            if (networkInfo.isConnected()) {
                                return true;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
