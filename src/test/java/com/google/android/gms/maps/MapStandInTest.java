package com.google.android.gms.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The map stand-in's projection and bounds math, and Play services' absence under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // until MyApp is in the build
public class MapStandInTest {

    private GoogleMap readyMap(MapView view, int size) {
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
        final GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        view.onCreate(null);
        ShadowLooper.idleMainLooper();
        assertNotNull(map[0]);
        return map[0];
    }

    @Test
    public void playServicesAreNotUsable() {
        // not SUCCESS, so WorkOutService and WorkOutUtils take their platform LocationManager path
        Application app = RuntimeEnvironment.getApplication();
        assertNotEquals(ConnectionResult.SUCCESS,
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(app));
    }

    @Test
    public void targetIsAtTheCentreAndEastIsRight() {
        GoogleMap map = readyMap(new MapView(RuntimeEnvironment.getApplication()), 400);
        LatLng target = new LatLng(52.52, 13.40);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(target, 15));
        Projection projection = map.getProjection();
        assertEquals(new Point(200, 200), projection.toScreenLocation(target));
        Point east = projection.toScreenLocation(new LatLng(52.52, 13.41));
        Point north = projection.toScreenLocation(new LatLng(52.53, 13.40));
        assertTrue(east.x > 200 && east.y == 200);
        assertTrue(north.y < 200 && north.x == 200);
        // 0.01 degrees of longitude at zoom 15: 256 * 2^15 * density * 0.01 / 360 pixels
        float density = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
        assertEquals(256 * Math.pow(2, 15) * density * 0.01 / 360, east.x - 200, 1.0);
    }

    @Test
    public void boundsFitTheBoxAtTheCentre() {
        GoogleMap map = readyMap(new MapView(RuntimeEnvironment.getApplication()), 300);
        LatLngBounds bounds = new LatLngBounds(new LatLng(48.10, 11.50), new LatLng(48.15, 11.60));
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 160, 160, 0));
        Projection projection = map.getProjection();
        Point sw = projection.toScreenLocation(bounds.southwest);
        Point ne = projection.toScreenLocation(bounds.northeast);
        // inside the 160 px box centred in the 300 px map, and filling it on one side
        assertTrue(sw.x >= 70 && ne.x <= 230 && ne.y >= 70 && sw.y <= 230);
        assertTrue(Math.max(ne.x - sw.x, sw.y - ne.y) >= 158);
        assertEquals(150, (sw.x + ne.x) / 2, 1);
        assertEquals(150, (sw.y + ne.y) / 2, 1);
    }

    @Test
    public void boundsIncludeContainAndCentre() {
        LatLngBounds bounds = new LatLngBounds.Builder()
                .include(new LatLng(10, 20)).include(new LatLng(12, 24)).build();
        assertEquals(new LatLng(11, 22), bounds.getCenter());
        assertTrue(bounds.contains(new LatLng(11, 23)));
        assertFalse(bounds.contains(new LatLng(13, 23)));
        LatLngBounds wider = bounds.including(new LatLng(9, 30));
        assertEquals(new LatLng(9, 20), wider.southwest);
        assertEquals(new LatLng(12, 30), wider.northeast);
        // across the 180th meridian the shorter way round is taken
        LatLngBounds dateLine = new LatLngBounds(new LatLng(0, 170), new LatLng(1, 179)).including(new LatLng(0, -175));
        assertEquals(-175, dateLine.northeast.longitude, 0);
        assertTrue(dateLine.contains(new LatLng(0.5, 180)));
        assertNotEquals(bounds, wider);
    }
}
