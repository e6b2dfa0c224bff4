// Stand-in for Google Maps' TileProvider (com.google.android.gms.maps.model), which is not served.
package com.google.android.gms.maps.model;

/** Gives the tile images of a tile overlay. */
public interface TileProvider {
    Tile getTile(int x, int y, int zoom);
}
