/*
 * Renders the edited cover image into a square bitmap on a background thread, saves it, and then
 * offers the saved file for viewing and for sending to other apps. onCreate disables the share
 * adapter and starts the export. The export reads the background and matrix from the EditState
 * singleton, draws the layers through ImageExporter, stores the saved path in imagePath and sends
 * message 0 to the handler. The handler re-enables sharing, loads a thumbnail, wires the preview
 * click and asks the media scanner to index the file. Share clicks read imagePath, so they rely on
 * that message having arrived first.
 */
package com.obrobex.share_lib;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.File;

import android.support.v7.app.AppCompatActivity;
import unnamed.BitmapUtils;
import unnamed.EditState;
import unnamed.FileProviderConstants;
import unnamed.ImageExporter;
import unnamed.MediaLibraryUtils;
import unnamed.ScanFallbackListener;
import evveto.runningapp.runningtracker.R;
import unnamed.ShareType;
import unnamed.ShareTypeAdapter;
import unnamed.ShareUtils;

public class SendActivity extends AppCompatActivity {
    AppCompatImageView backButton;
    AppCompatImageView homeButton;
    AppCompatImageView previewImage;
    AppCompatImageView thumbnailView;
    RecyclerView recyclerView;

    ProgressBar       saveProgress;
    ShareTypeAdapter  adapter;
    /**
     * Path of the saved export. It stays null until the background export calls onImageSaved, and
     * both the handler and the share click listener read it.
     */
    String            imagePath = null;


    /**
     * The no-argument Handler binds to the looper of the thread that builds this activity, which
     * is the main thread, so handleMessage may touch views; message 0, the only code handled,
     * means the export has been saved.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                // Sharing was disabled in onCreate while exporting; turning it back on here means
                // share items only respond once imagePath has been set.
                if (adapter != null) {
                    adapter.setEnabled(true);
                }
                if (imagePath != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // The cast applies to density before the multiply, so a density of
                            // 2.75 gives 2 * 80 = 160 pixels as the requested thumbnail width and
                            // height.
                            int size = (int) getResources().getDisplayMetrics().density * 80;
                            final Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromPath(SendActivity.this,
                                    size, size, imagePath);
                            // Decoding runs on this worker thread; only the view updates are
                            // posted back to the main thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // If decoding returns null, the progress bar keeps showing and
                                    // the preview never becomes clickable.
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        thumbnailView.setImageBitmap(bitmap);
                                        saveProgress.setVisibility(View.GONE);
                                        previewImage.setVisibility(View.VISIBLE);
                                        // Viewing is tried three ways in order, each returning on
                                        // success: a file URI, then a FileProvider content URI
                                        // with a read grant, then a chooser over the file URI. Any
                                        // exception, including one thrown by startActivity, falls
                                        // through to the next attempt.
                                        previewImage.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Context context = SendActivity.this;
                                                File file = new File(imagePath);
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setDataAndType(Uri.fromFile(file), "image/*");

                                                try {
                                                    context.startActivity(intent);
                                                    return;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    // The authority is the package name plus the suffix
                                                    // constant; if no provider matches it, getUriForFile
                                                    // throws and the catch below moves on to the
                                                    // chooser.
                                                    Uri uri = FileProvider.getUriForFile(context, context.getPackageName() +
                                                            FileProviderConstants.fileProviderSuffix, file);
                                                    intent = new Intent(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(uri, "image/*");
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    intent.putExtra("EXTRA_KEY_SHARE_SELF", true);
                                                    intent.putExtra("EXTRA_KEY_IMAGE_FILE_PATH", file.getAbsolutePath());
                                                    context.startActivity(intent);
                                                    return;
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                                intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setDataAndType(Uri.fromFile(file), "image/*");
                                                try {
                                                    context.startActivity(Intent.createChooser(intent, null));
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }).start();

                    // The media scan runs right after the thumbnail thread is started, without
                    // waiting for it to finish.
                    SendActivity activity = SendActivity.this;
                    String path = imagePath;
                    try {
                        // Asks the media scanner to index the saved file so gallery apps can list
                        // it; if this call throws, MediaLibraryUtils.scanFile is used instead.
                        MediaScannerConnection.scanFile(activity, new String[]{path}, null,
                                new ScanFallbackListener(activity, path));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("MediaLibraryUtils", "scannerFile occur exception: use send broadcast scan file");
                        MediaLibraryUtils.scanFile(activity, path);
                    }

                }
                break;
            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_send_activity);
        backButton = (AppCompatImageView) findViewById(R.id.share_btn_back);
        homeButton = (AppCompatImageView) findViewById(R.id.share_btn_home);
        previewImage = (AppCompatImageView) findViewById(R.id.share_image_preview);
        thumbnailView = (AppCompatImageView) findViewById(R.id.share_result_thumbnail);
        saveProgress = (ProgressBar) findViewById(R.id.share_save_progressbar);
        recyclerView = (RecyclerView) findViewById(R.id.share_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new ShareTypeAdapter(this);
        adapter.listener = new ShareTypeAdapter.OnShareTypeClickListener() {
            @Override
            public void onItemClick(int position) {
                if (adapter != null) {
                    SendActivity activity = SendActivity.this;
                    String path = imagePath;
                    // The position indexes shareTypes directly, and the item's id picks one of the
                    // branches below.
                    ShareType shareType = adapter.shareTypes.get(position);
                    int type = shareType.id;
                    // Types 1 and 7 send the image with ACTION_SEND; the rest go through ShareUtils
                    if (type == 1) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        File file = new File(path);
                        if (Build.VERSION.SDK_INT > 23) {
                            try {
                                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() +
                                        FileProviderConstants.fileProviderSuffix, file);
                                Log.e("File Selector", "The selected file shared: " + uri);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(uri, "image/*");
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                                // For type 1 these extras are set only in the content URI branch.
                                intent.putExtra("EXTRA_KEY_SHARE_SELF", true);
                                intent.putExtra("EXTRA_KEY_IMAGE_FILE_PATH", path);
                            } catch (IllegalArgumentException e) {
                                Log.e("File Selector", "The selected file can't be shared: " + file.toString(), e);
                            }
                        } else {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            intent.setType("image/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        }
                        try {
                            // Started for a result with request code 4; if no app can handle the
                            // intent, the error is only logged.
                            activity.startActivityForResult(intent, 4);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    if (type == 7) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        File file = new File(path);
                        Log.e("File Selector", "\u5305\u540d" + activity.getApplicationContext().getPackageName());
                        if (Build.VERSION.SDK_INT > 23) {
                            try {
                                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() +
                                        FileProviderConstants.fileProviderSuffix, file);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.setDataAndType(uri, "image/*");
                                intent.putExtra(Intent.EXTRA_STREAM, uri);
                            } catch (IllegalArgumentException e) {
                                Log.e("File Selector", "The selected file can't be shared: " + file.toString(), e);
                            }
                        } else {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            intent.setType("image/*");
                            intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        }
                        // For type 7 these extras are added on every API level, and the intent is
                        // started without expecting a result.
                        intent.putExtra("EXTRA_KEY_SHARE_SELF", true);
                        intent.putExtra("EXTRA_KEY_IMAGE_FILE_PATH", path);
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    // Every other id passes the target and the saved path to
                    // ShareUtils.shareToApp.
                    ShareUtils.shareToApp(activity, shareType.target, path);
                }
            }
        };
        recyclerView.setAdapter(adapter);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Home does the same as back: both simply finish this screen.
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Shows progress and blocks sharing before the export starts; the handler re-enables the
        // adapter once the file is saved.
        if (saveProgress.getVisibility() == View.GONE) {
            saveProgress.setVisibility(View.VISIBLE);
        }
        adapter.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The export runs on a plain thread. The listener only stores the path and signals
                // the handler, so all view work stays on the main thread.
                ImageExporter imageExporter = new ImageExporter();
                Context context = SendActivity.this;
                ImageExporter.OnImageSavedListener listener = new ImageExporter.OnImageSavedListener() {
                    @Override
                    public void onImageSaved(String path) {
                        imagePath = path;
                        handler.sendEmptyMessage(0);
                    }
                };
                // The export starts at a 1920 x 1920 canvas and shrinks only after an
                // OutOfMemoryError.
                int size = 1920;
                // On OOM, retry with the next smaller size
                retry:
                while (true) {
                    // Each pass rebuilds the bitmap, canvas and paint at the current size, so
                    // nothing from a failed attempt is reused.
                    try {
                        imageExporter.canvasHeight = size;
                        imageExporter.canvasWidth = size;
                        float sizeF = size;
                        // Maps screen coordinates onto the canvas: with size 1920 on a screen 1080
                        // pixels wide, scale is about 1.78.
                        imageExporter.scale = sizeF / context.getResources().getDisplayMetrics().widthPixels;
                        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        paint.setColor(Color.WHITE);
                        paint.setStyle(Paint.Style.FILL);
                        // Fills the canvas white, so any area the background does not cover comes
                        // out white instead of transparent.
                        canvas.drawRect(0.0F, 0.0F, sizeF, sizeF, paint);
                        PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0,
                                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
                        Bitmap background;
                        // A picked or captured image (uri set) is decoded again at export size for
                        // more detail; a preset cover uses the bitmap already held in EditState.
                        if (EditState.getInstance().uri != null) {
                            background = BitmapUtils.decodeSampledBitmapFromUri(context, imageExporter.canvasWidth,
                                    imageExporter.canvasWidth, EditState.getInstance().uri, Bitmap.Config.ARGB_8888);
                        } else {
                            background = EditState.getInstance().bitmap;
                        }
                        // Copies the on-screen edit matrix and multiplies its scale and
                        // translation entries by scale, so the background sits in the same
                        // relative place on the larger canvas; for example, a translation of 100
                        // with scale 1.78 becomes 178.
                        float[] values = new float[9];
                        EditState.getInstance().matrix.getValues(values);
                        values[Matrix.MSCALE_X] *= imageExporter.scale;
                        values[Matrix.MSCALE_Y] *= imageExporter.scale;
                        values[Matrix.MTRANS_X] *= imageExporter.scale;
                        values[Matrix.MTRANS_Y] *= imageExporter.scale;
                        Matrix matrix = new Matrix();
                        matrix.reset();
                        matrix.setValues(values);
                        paint.reset();
                        paint.setFilterBitmap(true);
                        paint.setAntiAlias(true);
                        canvas.setDrawFilter(filter);
                        // A null or recycled background is skipped, leaving white under the
                        // layers.
                        if (background != null && !background.isRecycled()) {
                            canvas.drawBitmap(background, matrix, paint);
                        }
                        // The layers are drawn after the background, so they appear on top of it.
                        imageExporter.drawLayers(context, canvas, paint);
                        String path = ImageExporter.saveBitmap(bitmap);
                        Log.e("share_log", path);
                        // Called directly on this thread; the listener hands off to the handler
                        // instead of touching views here.
                        listener.onImageSaved(path);
                        return;
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        // 360 is the lowest size tried; an OOM at that size is rethrown on this
                        // worker thread.
                        if (size == 360) {
                            throw new OutOfMemoryError("Try all size but still OOM");
                        }
                        // Picks the first preset entry smaller than the current size and restarts
                        // the loop with it.
                        for (int index = 0; index < imageExporter.presetSizes.length; index++) {
                            if (imageExporter.presetSizes[index] < size) {
                                size = imageExporter.presetSizes[index];
                                continue retry;
                            }
                        }
                        // If no preset is smaller, the thread ends without saving, so message 0 is
                        // never sent and sharing stays disabled.
                        return;
                    }
                }
            }
        }).start();

    }
}
