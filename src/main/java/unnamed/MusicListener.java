/*
 * Three events from the player's session; the metadata bundle may lack either key when the player
 * gives no title or art.
 */
package unnamed;

import android.os.Bundle;

/**
 * Receives the chosen player's session events, from MusicControllerService's callbacks or from a
 * MusicConnector. Metadata comes as a bundle with "key_title" and "key_bmp"; states are
 * PlaybackState values.
 */
public interface MusicListener {
    void onMetadataChanged(Bundle metaData);

    void onPlaybackStateChanged(int state);

    void onSessionDestroyed();
}
