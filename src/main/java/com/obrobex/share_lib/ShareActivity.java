/*
 * Lets the user choose the cover background from a camera photo, a gallery image, or one of the
 * preset drawables listed in EditState.selectedIds, shows a preview, then moves on to
 * SendActivity. Choices are written into the shared EditState singleton: a preset sets bitmap and
 * clears uri, while a camera or gallery result sets uri and decodes bitmap on a background thread.
 * Message 0 to the handler redraws the preview views after either change. SendActivity later reads
 * the same state and decodes again from uri whenever it is set.
 */
package com.obrobex.share_lib;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obrobex.share_lib.view.BgView;
import com.obrobex.share_lib.view.FloatLayout;

import java.io.File;

import android.support.v7.app.AppCompatActivity;
import unnamed.BitmapUtils;
import unnamed.CoverAdapter;
import unnamed.EditState;
import evveto.runningapp.runningtracker.R;
import android.support.v7.app.ActionBar;

public class ShareActivity extends AppCompatActivity {

    private Toolbar       toolbar;
    private GridView      coverGrid;
    private CoverAdapter  coverAdapter;
    private BgView        bgView;
    private FloatLayout   textLayout;
    private TextView      nextButton;

    /**
     * Runs on the main thread; message 0 redraws the text layer and the background and sets
     * bgView.imageMatrix back to null.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                textLayout.invalidate();
                bgView.invalidate();
                bgView.imageMatrix = null;
                break;
            }

        }

    };


    /**
     * Used by both the next button and the next menu item.
     */
    final void openSendActivity() {
        startActivity(new Intent(this, SendActivity.class));
    }

    /**
     * Fallback picker used when ACTION_PICK has no handler or throws; its result arrives with
     * request code 1, the same as the direct pick.
     */
    final void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            Intent wrapperIntent = Intent.createChooser(intent, null);
            startActivityForResult(wrapperIntent, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled or failed results change nothing.
        if (resultCode == RESULT_OK) {
            Uri uri = null;
            if (requestCode == 2) {
                // The camera writes to the camera.jpg file passed as EXTRA_OUTPUT, so the photo is
                // read from that fixed path rather than from the returned intent; the broadcast
                // asks the media scanner to index it.
                uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "camera.jpg"));
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                sendBroadcast(mediaScanIntent);
            } else if (requestCode == 1) {
                // A gallery result with no intent carries no URI, so the method returns without
                // changing anything.
                if (intent == null) {
                    return;
                }
                uri = intent.getData();
            }
            if (uri != null) {
                final Uri selectedUri = uri;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Decodes a square sampled to the screen width, which is enough for the
                        // preview; SendActivity decodes again at export size.
                        int size = getResources().getDisplayMetrics().widthPixels;
                        EditState.getInstance().bitmap = BitmapUtils.decodeSampledBitmapFromUri(ShareActivity.this,
                                size, size, selectedUri, Bitmap.Config.ARGB_8888);
                        handler.sendEmptyMessage(0);
                    }
                }).start();
                // uri is set on the main thread at once, while bitmap is replaced only when the
                // background decode finishes.
                EditState.getInstance().uri = uri;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        bgView = (BgView) findViewById(R.id.bg_view);
        coverGrid = (GridView) findViewById(R.id.share_select_cover_list);
        nextButton = (TextView) findViewById(R.id.share_btn_next);
        textLayout = (FloatLayout) findViewById(R.id.text_layout);
        // The first preset id becomes the starting background, so selectedIds must hold at least
        // one entry.
        EditState.getInstance().bitmap = BitmapUtils.decodeResource(getResources(),
                EditState.getInstance().selectedIds.get(0));

        coverAdapter = new CoverAdapter(this);
        coverGrid.setAdapter(coverAdapter);
        coverGrid.setNumColumns(4);

        setSupportActionBar(toolbar);
        ActionBar ab = this.getSupportActionBar();
        ab.setTitle(R.string.share_lib_change_cover);
        ab.setDisplayHomeAsUpEnabled(true);
        bgView.invalidate();
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSendActivity();
            }
        });
        coverGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Positions 0 and 1 are camera and gallery; any other position p loads the preset
                // at selectedIds index p - 2, so position 2 is the first preset.
                if (position == 0) {
                    try {
                        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File photo = new File(Environment.getExternalStorageDirectory(), "camera.jpg");
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                        cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                        startActivityForResult(cameraIntent, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (position == 1) {
                    try {

                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        // resolveActivity checks that some app handles ACTION_PICK before starting
                        // it.
                        if (intent.resolveActivity(getPackageManager()) != null) {
                            startActivityForResult(intent, 1);
                        } else {
                            openGallery();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        openGallery();
                    }

                } else {
                    // Clearing uri makes SendActivity use this preset bitmap instead of decoding
                    // an earlier photo again.
                    EditState.getInstance().uri = null;
                    EditState.getInstance().bitmap = BitmapFactory.decodeResource(getResources(),
                            EditState.getInstance().selectedIds.get(position - 2));
                    handler.sendEmptyMessage(0);
                }
            }
        });


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.next, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate arrives as android.R.id.home and closes this screen.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            return true;
        } else if (item.getItemId() == R.id.menu_next) {
            openSendActivity();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
