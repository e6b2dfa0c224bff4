/*
 * Base for the app's fragments. The host activity must implement Listener, which is captured in
 * onAttach and cleared in onDetach, and the send methods push typed events to it. A single Event
 * object is created in onCreate or on first send, reused for every event, and released in
 * onDestroy. The class also closes the activity on the Up button and records menu visibility.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
    protected Event event = null;
    protected Listener listener;

    /**
     * Reused for every send, so a listener that keeps the object sees its type and data
     * overwritten by the next event.
     */
    public static final class Event {
        public int type;
        public Object data;
    }

    public interface Listener {
        void onEvent(Event event);
    }

    protected final void ensureEvent() {
        if (event == null) {
            event = new Event();
        }
    }

    /**
     * Does nothing before attach and after onDetach() clears the listener.
     */
    protected final void sendEvent(int type, Object data) {
        if (listener != null) {
            ensureEvent();
            event.type = type;
            event.data = data;
            listener.onEvent(event);
        }
    }

    public boolean menuVisible = false;

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        LocaleUtils.applyLocale(ctx);
        // The locale is applied before the check, so a host that is not a Listener fails with a
        // RuntimeException during attach.
        if (ctx instanceof Listener) {
            listener = (Listener) ctx;
        } else {
            throw new RuntimeException(ctx.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureEvent();
    }

    public final void sendTitle(CharSequence title) {
        if (listener != null) {
            ensureEvent();
            // Titles and resource ids share type 0, and the listener tells them apart by data: a
            // CharSequence here, or a boxed Integer in sendResId.
            event.type = 0;
            event.data = title;
            listener.onEvent(event);
        }
    }

    public final void putStringArg(String key, String value) {
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle(1);
            setArguments(bundle);
        }
        bundle.putString(key, value);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning true means the back press was consumed; subclasses override this, as
     * CountdownFragment does while counting.
     */
    public boolean handlesBack() {
        return false;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public final void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        menuVisible = visible;
    }

    public final void sendResId(int resId) {
        if (listener != null) {
            ensureEvent();
            event.type = 0;
            event.data = resId;
            listener.onEvent(event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (event != null) {
            event.data = null;
            event = null;
        }
    }
}
