/*
 * Builds its content in the constructor: a vertical RecyclerView whose adapter gets the dialog
 * itself, so a row can dismiss it, along with the players found for this context.
 */
package unnamed;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import evveto.runningapp.runningtracker.R;

/**
 * The music-player chooser: one row for each player queryMusicPlayers finds (AppListAdapter). A
 * tap stores the player through WorkOutUtils.setMusicPlayer and closes the dialog.
 */
public final class MusicSelectDialog extends AlertDialog {

    public MusicSelectDialog(Context context) {
        super(context);
        setTitle(R.string.select_music_player);
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        // Players are queried once, here, so one installed while the dialog is open does not
        // appear.
        list.setAdapter(new AppListAdapter(context, this, WorkOutUtils.queryMusicPlayers(context, null)));
        setView(list);
    }
}
