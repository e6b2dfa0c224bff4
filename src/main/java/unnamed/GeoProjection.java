package unnamed;

import android.graphics.Point;

/**
 * Maps lat-long points into a plane by interpolating bilinearly between the
 * plane positions given for the four corners of a bounding box.
 */
public final class GeoProjection {
    /**
     * Corners of the mapped area, each paired with the plane position in the matching *Pixel
     * array.
     */
    public final GeoPoint sw, nw, ne, se;
    private double lonSpan, latSpan;
    /**
     * After computeScales(), dxPerX is the x length of the northern edge, dxPerY that of the
     * southern edge, and dyPerY the y distance from the southern to the northern edge.
     */
    private float dxPerY, dxPerX;
    private float dyPerY;
    private float[] swPixel, nwPixel, nePixel, sePixel;

    // ================ Constructors ================

    /**
     * Places the bounds as a trapezoid centered on the origin.
     *
     * @param bounds        bounds whose corners are mapped
     * @param widthAtTop    width of the northern edge
     * @param widthAtBottom width of the southern edge
     * @param height        distance between the southern and the northern edge
     */
    public GeoProjection(WrappedBounds bounds, float widthAtTop, float widthAtBottom, float height) {
        sw = new GeoPoint(bounds.south, bounds.west);
        nw = new GeoPoint(bounds.north, bounds.west);
        ne = new GeoPoint(bounds.north, bounds.east);
        se = new GeoPoint(bounds.south, bounds.east);
        // Example: widthAtTop 80, widthAtBottom 100, height 50 put sw at (-50,-25), nw at
        // (-40,25), ne at (40,25) and se at (50,-25).
        float halfHeight = height / 2;
        float halfWidthAtTop = widthAtTop / 2;
        float halfWidthAtBottom = widthAtBottom / 2;
        swPixel = new float[]{-halfWidthAtBottom, -halfHeight};
        nwPixel = new float[]{-halfWidthAtTop, halfHeight};
        nePixel = new float[]{halfWidthAtTop, halfHeight};
        sePixel = new float[]{halfWidthAtBottom, -halfHeight};
        computeScales();
    }

    /**
     * Constructs a projection with the given {@link GeoPoint}s mapped to
     * the given screen points.
     *
     * @param bl The map coordinates for the screen coordinate {@code blScreen}
     * @param tl The map coordinates for the screen coordinate {@code tlScreen}
     * @param tr The map coordinates for the screen coordinate {@code trScreen}
     * @param br The map coordinates for the screen coordinate {@code brScreen}
     * @param blScreen The screen location for {@code bl}
     * @param tlScreen The screen location for {@code tl}
     * @param trScreen The screen location for {@code tr}
     * @param brScreen The screen location for {@code br}
     */
    public GeoProjection(GeoPoint bl, GeoPoint tl, GeoPoint tr, GeoPoint br,
                         Point blScreen, Point tlScreen, Point trScreen, Point brScreen) {
        sw = new GeoPoint(bl);
        nw = new GeoPoint(tl);
        ne = new GeoPoint(tr);
        se = new GeoPoint(br);
        swPixel = new float[]{blScreen.x, blScreen.y};
        nwPixel = new float[]{tlScreen.x, tlScreen.y};
        nePixel = new float[]{trScreen.x, trScreen.y};
        sePixel = new float[]{brScreen.x, brScreen.y};
        computeScales();
    }

    private void computeScales() {
        // Longitude span along the southern edge. Example: west 179, east -179 gives -358, then 2.
        lonSpan = se.lng - sw.lng;
        // The bounds cross the antimeridian
        if (lonSpan < 0D) {
            lonSpan += 360D;
        }
        // Latitude span along the eastern edge. A zero span makes project() divide by zero.
        latSpan = ne.lat - se.lat;
        dxPerX = nePixel[0] - nwPixel[0];
        dxPerY = sePixel[0] - swPixel[0];
        dyPerY = nePixel[1] - sePixel[1];
    }

    // ================ Public Methods ================

    /**
     * @param gp point to project
     * @return the x and y position of the point in the plane
     */
    public final float[] project(GeoPoint gp) {
        // Offsets from the south-west corner. A longitude offset below -180 means the point lies
        // east of the antimeridian. Example: west 179, point -179.5 gives -358.5, then 1.5.
        double dld  = gp.lng - sw.lng;
        double dln = gp.lat - sw.lat;

        if (dld < 0D && dld < -180D)
            dld += 360D;

        // Fractions of the spans, 0 to 1 inside the bounds. y depends on latitude only. x blends
        // the southern and northern edges by py. With the trapezoid example, px = py = 0.5 maps to
        // (0, 0).
        double px = dld / lonSpan;
        double py = dln / latSpan;
        double pyy = (dyPerY) * py + (swPixel[1]);
        return new float[]{
            (float) ((1f - py) * ((dxPerY) * px + (swPixel[0]))
                + py * (dxPerX * px + nwPixel[0])),
            (float) pyy};
    }

    @Override
    public final String toString() {
        return "From:"
            + "\n{"
            + "sw:" + "[" + sw.lng + "," + sw.lat + "]"
            + ",nw:" + "[" + nw.lng + "," + nw.lat + "]"
            + ",ne:" + "[" + ne.lng + "," + ne.lat + "]"
            + ",se:" + "[" + se.lng + "," + se.lat + "]"
            + "}"
            + "\nTo:"
            + "\n{"
            + "swP" + "[" + swPixel[0] + "," + swPixel[1] + "]"
            + ",{"
            + "nwP" + "[" + nwPixel[0] + "," + nwPixel[1] + "]"
            + ",{"
            + "neP" + "[" + nePixel[0] + "," + nePixel[1] + "]"
            + ",{"
            + "seP" + "[" + sePixel[0] + "," + sePixel[1]
            + "}";
    }
}
