/*
 * An Android Handler that holds its MessageCallback only through a WeakReference, so queued
 * messages do not keep the callback reachable. handleMessage passes each message to the callback
 * while it is still alive and silently drops the message once it has been collected.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 弱引用的Handler
 */
public final class WeakHandler<T extends WeakHandler.MessageCallback> extends Handler {

  private WeakReference<T> callback;

  /**
   * With no Looper given, the handler binds to the current thread's Looper.
   */
  public WeakHandler(T callback) {
    this.callback = new WeakReference<T>(callback);
  }

  public WeakHandler(T callback, Looper looper) {
    super(looper);
    this.callback = new WeakReference<T>(callback);
  }

  @Override public final void handleMessage(Message msg) {
    T t = callback.get();
    if (null != t) {
      // Errors from the callback are caught so they never leave the handler; when the callback is
      // a Context they are logged with its class name and msg.what in hex, so what=10 shows as
      // 0xa.
      try {
        t.onMessage(msg);
      } catch (Throwable e) {
        e.printStackTrace();
        if (t instanceof Context) {
          SampledEventLogger.logException((Context) t, "handleMessage "+ t.getClass().getSimpleName() + " 0x" + Integer.toHexString(msg.what), e);
        }
      }
    }
  }

  public interface MessageCallback {
    void onMessage(Message msg);
  }
}
