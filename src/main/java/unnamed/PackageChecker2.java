/*
 * Reports whether Gmail or the stock email app is installed by scanning the full installed-package
 * list for an exact package name. getInstance lazily creates one shared instance. Both the method
 * lock and the inner block lock on the class, so creation happens once. The two checks are static
 * and read no instance state, so calls through getInstance behave the same as direct calls. Any
 * Exception or Error during the lookup is printed and gives false rather than propagating.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.List;

public final class PackageChecker2 {
    private static PackageChecker2 sInstance = null;

    private PackageChecker2() {
    }

    public static synchronized PackageChecker2 getInstance() {
        PackageChecker2 mPackageChecker;
        synchronized (PackageChecker2.class) {
            if (sInstance == null) {
                sInstance = new PackageChecker2();
            }
            mPackageChecker = sInstance;
        }
        return mPackageChecker;
    }

    public static boolean isGmailInstalled(Context context) {
        List<PackageInfo> packageInfoList;
        try {
            // A null or empty list, or no exact match, falls through to false.
            packageInfoList = context.getPackageManager().getInstalledPackages(8192);
            if (packageInfoList != null && packageInfoList.size() > 0) {
                for (PackageInfo info : packageInfoList) {
                    if (!TextUtils.isEmpty(info.packageName) && info.packageName.equals("com.google.android.gm")) {
                        return true;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return false;
    }

    public static boolean isEmailAppInstalled(Context context) {
        List<PackageInfo> packageInfoList;
        try {
            // Same scan as isGmailInstalled, matching the stock email package instead.
            packageInfoList = context.getPackageManager().getInstalledPackages(8192);
            if (packageInfoList != null && packageInfoList.size() > 0) {
                for (PackageInfo info : packageInfoList) {
                    if (!TextUtils.isEmpty(info.packageName) && info.packageName.equals("com.android.email")) {
                        return true;
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } catch (Error error) {
            error.printStackTrace();
        }
        return false;
    }
}
