/*
 * Holds a process-wide IAP debug flag that mirrors the WalkPlanPrefs key pref_key_debug_iap_debug,
 * and builds a Purchase already marked valid for any SKU so that testing can skip real billing.
 */
package unnamed;

import android.content.Context;

/**
 * 为了测试的时候方便而预留的接口
 */
public final class DebugConfig {

  public static boolean debugEnabled;
  public static String debugTag;

  public static Purchase newItem(String sku) {
    Purchase item = new Purchase();
    item.valid = true;
    item.sku = sku;
    return item;
  }

  /**
   * debugEnabled stays false until this runs, so call it at startup before reading the flag.
   */
  public static void loadDebugFlag(Context context) {
    debugEnabled = WalkPlanPrefs.getInstance(context).getBoolean("pref_key_debug_iap_debug");
    new StringBuilder("isDebug = ").append(debugEnabled);
  }

  /**
   * Sets the field first and then saves it, so memory and prefs agree.
   */
  public static void setDebugFlag(Context context, boolean yes) {
    DebugConfig.debugEnabled = yes;
    WalkPlanPrefs.getInstance(context).putBoolean("pref_key_debug_iap_debug", DebugConfig.debugEnabled);
  }
}
