/*
 * Reads Build.MANUFACTURER to choose a VendorGuide with that maker's layouts. It also checks the
 * device state behind the generic battery guide: API level, the app's current exemption, and
 * whether the settings screen resolves. isOverlaySupported defers to the chosen provider;
 * isLandscapeAllowed looks only at screen size.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import java.util.Locale;

/**
 * Picks the guides of the device's manufacturer and answers the questions PgManager and
 * PermissionGuideActivity ask about the device.
 */
public final class GuideUtils {

    private GuideUtils() {
    }

    /**
     * The manufacturer's guides: Huawei/Honor and Xiaomi/Redmi with their own guide pages,
     * Samsung with downloaded steps; any other maker has none.
     */
    public static GuideProvider getProvider(Context context) {
        // String.valueOf turns a null MANUFACTURER into "null". The ENGLISH locale keeps
        // lowercasing stable, so "HONOR" becomes "honor" and takes the Huawei branch.
        String maker = String.valueOf(Build.MANUFACTURER).toLowerCase(Locale.ENGLISH);
        if (maker.contains("huawei") || maker.contains("honor")) {
            return new VendorGuide(context, "huawei", AppRes.LayoutRes.pg_dialog_pm_huawei_guide,
                    AppRes.LayoutRes.pg_dialog_pm_huawei_protect_app_guide, false);
        } else if (maker.contains("xiaomi") || maker.contains("redmi")) {
            return new VendorGuide(context, "xiaomi", AppRes.LayoutRes.pg_dialog_pm_xiaomi_guide, -1, false);
        } else if (maker.contains("samsung")) {
            return new VendorGuide(context, "samsung", -1, AppRes.LayoutRes.pg_samsung_guide_common, true);
        }
        // Unknown makers still get a provider, with an empty brand and no layouts, so callers
        // never receive null.
        return new VendorGuide(context, "", -1, -1, false);
    }

    /**
     * The battery-optimisation guide, while the app is still optimised and the system screen for
     * it exists.
     */
    public static GuideInfo getFallbackProtectGuide(Context context) {
        // isIgnoringBatteryOptimizations and this settings action exist only from API 23 (M), so
        // older devices get no guide.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return null;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // An app that is already exempt needs no guide, and a missing PowerManager is treated the
        // same way.
        if (pm == null || pm.isIgnoringBatteryOptimizations(context.getPackageName())) {
            return null;
        }
        Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        // Offering a guide whose intent resolves to no activity would make starting it throw
        // ActivityNotFoundException, so such devices get none.
        if (!isIntentResolvable(context, intent)) {
            return null;
        }
        // Type 1 makes this a protect guide, and it uses the common Samsung layout as its first
        // page.
        GuideInfo info = new GuideInfo("battery_common", 1, "battery", intent,
                AppRes.LayoutRes.pg_samsung_guide_common);
        info.required = true;
        info.showBatteryGuide = true;
        return info;
    }

    public static boolean isOverlaySupported(Context context) {
        return getProvider(context).isSupported(context);
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /** Only large screens may turn the guide to landscape. */
    public static boolean isLandscapeAllowed(Context context) {
        // Either test is enough: sw600dp or more, or a layout size class of LARGE or XLARGE. A
        // 600dp tablet passes the first; a 360dp normal phone fails both.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600
                || (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
