/*
 * Bridges a native step sensor in the "core2" library to CounterService. The static block loads
 * the library once and records success in Enabled. init stores a weak reference to the service and
 * starts the native sensor, while addStep and writeLog pass data to that service. addStep posts a
 * StepTally message with code 258 to the service handler and appends a log line. Other methods
 * forward straight to native calls.
 */
package evveto.runningapp.runningtracker.activity;

import android.os.Message;

import java.lang.ref.WeakReference;

import evveto.runningapp.runningtracker.service.CounterService;

import unnamed.StepCounter;

public class SettingActivity {
  /**
   * Weak so this object does not keep the service alive; methods return early once it is cleared.
   */
  private WeakReference<CounterService> mServiceRef = null;
  private static final String LIB_NAME = "core2";
  /**
   * Set only when loadLibrary succeeds; the native methods need the library loaded.
   */
  private static boolean Enabled = false;

  static {
    try {
      System.loadLibrary(LIB_NAME);
      Enabled = true;
    } catch (Throwable e) {
      // Native library unavailable; Enabled stays false
    }
  }

  public static boolean enabled() {
    return Enabled;
  }

  public void addStep(long steps, long cost) {
    if (null == mServiceRef) return;
    CounterService cs = mServiceRef.get();
    if (null == cs) return;
    // Negative values skip the message but still reach the log line below.
    if (steps >= 0 && cost >= 0) {
      StepCounter.StepTally st = new StepCounter.StepTally();
      // Both values are narrowed to int by the casts.
      st.count = (int) steps;
      st.total = (int) cost;
      Message.obtain(cs.handler, 258, st).sendToTarget();
    }

    cs.appendLog("Soft Step:" + steps + ", cost: " + cost);
  }

  public void deInit() {
    nativeDestroySensor();
  }

  public void init(CounterService me, int interval) {
    // addStep and writeLog read this reference, so they do nothing useful until init has run.
    mServiceRef = new WeakReference<>(me);
    nativeInitSensor(interval);
  }

  public void reRegister() {
    nativeReRegisterSensor();
  }

  public void updateSettings(int sensitivity) {
    nativeChangeSensitivity(sensitivity);
  }

  public void writeLog(String log) {
    CounterService cs = mServiceRef.get();
    if (null == cs) return;
    cs.appendLog(log);
  }


  /**
   * The interval is passed in microseconds, as the parameter name states.
   */
  private native int nativeInitSensor(int intervalInMicroSecond);
  private native int nativeDestroySensor();
  private native int nativeReRegisterSensor();
  private native void nativeChangeSensitivity(int sensitivity);
}
