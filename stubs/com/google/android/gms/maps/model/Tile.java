// Stand-in for Google Maps' Tile (com.google.android.gms.maps.model), which is not served.
package com.google.android.gms.maps.model;

/** One tile image: its size in pixels and its encoded (PNG or JPEG) bytes. */
public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
