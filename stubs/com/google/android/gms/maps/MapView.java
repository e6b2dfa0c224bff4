// Stand-in for Google Maps' MapView (com.google.android.gms.maps), which is not served: Google's
// renderer needs Play services and its servers. This one is a plain FrameLayout with a light
// background that draws no map; its children (the app's own route views) draw as usual.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A view holding a GoogleMap. As with the real view, its owner forwards the lifecycle (onCreate
 * first) and the map reaches getMapAsync callers on the main thread once onCreate has run.
 */
public class MapView extends FrameLayout {
    private static final int BACKGROUND = 0xFFE8E6E1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private final List<Runnable> afterLayout = new ArrayList<>();
    private GoogleMap map;
    private boolean created;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundColor(BACKGROUND);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (created) {
            deliver(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (map == null) {
                    map = new GoogleMap(MapView.this);
                }
                callback.onMapReady(map);
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        if (created) {
            return;
        }
        created = true;
        for (OnMapReadyCallback callback : waiting) {
            deliver(callback);
        }
        waiting.clear();
    }

    /**
     * These lifecycle calls are empty here. The real view uses them to start, pause and stop its
     * renderer.
     */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        waiting.clear();
        afterLayout.clear();
    }

    /**
     * This is empty here. The real view frees cached map data on this call.
     */
    public void onLowMemory() {
    }

    /** The stand-in map has no state of its own to keep. */
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!afterLayout.isEmpty() && getWidth() > 0 && getHeight() > 0) {
            final List<Runnable> ready = new ArrayList<>(afterLayout);
            afterLayout.clear();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (Runnable r : ready) {
                        r.run();
                    }
                }
            });
        }
    }

    void whenLaidOut(Runnable action) {
        if (getWidth() > 0 && getHeight() > 0) {
            handler.post(action);
        } else {
            afterLayout.add(action);
        }
    }

    /** The map's size: the laid-out width, or the measured one before the first layout. */
    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getMeasuredWidth();
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getMeasuredHeight();
    }

    float density() {
        return getResources().getDisplayMetrics().density;
    }
}
