package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/** Common class that gives method to extract or manipulate bitmaps. */
@SuppressWarnings({"ConstantConditions", "WeakerAccess", "unused", "ThrowablePrintedToSystemOut", "ResultOfMethodCallIgnored",
    "MismatchedQueryAndUpdateOfCollection"})
public final class BitmapUtils {

    /** @return Calculated sample size, a power of 2. This will be 1 if the requested width or height is not positive. */
    private static int calculateInSampleSize(int destWidth, int destHeight, int sourceWidth, int sourceHeight) {
        int inSampleSize = 1;
        // A non-positive requested width or height disables sampling, and 1 is returned.
        if (destWidth > 0 && destHeight > 0) {
            // Calculate ratios of height and width to requested height and width
            if (sourceHeight > destHeight || sourceWidth > destWidth) {
                // For example, source 4000x3000 and dest 1000x1000 give halves of 2000x1500. At 1
                // the loop sees 2000 > 1000 and doubles to 2. At 2 it sees 1000 and 750, neither
                // above 1000, so 2 is returned and the decode is 2000x1500.
                final int halfHeight = sourceHeight / 2;
                final int halfWidth = sourceWidth / 2;
                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while ((halfHeight / inSampleSize) > destHeight || (halfWidth / inSampleSize) > destWidth) {
                    inSampleSize *= 2;
                }
            }
        }
        return inSampleSize;
    }

    /**
     * @return Rotation in degrees taken from the EXIF orientation of the image behind the Uri, or 0. The stream will always be
     *     closed.
     * @param uri The file location
     */
    private static int readExifRotation(Context context, Uri uri) {
        InputStream is = null;
        try {
            // On API 5 and below no EXIF is read, and the rotation is always 0.
            if (Build.VERSION.SDK_INT <= 5) {
                return 0;
            }
            is = context.getContentResolver().openInputStream(uri);
            if (is != null) {
                // Orientation 3, 6 and 8 map to 180, 90 and 270 degrees. Any other value,
                // including the mirrored ones, gives 0.
                int orientation = new android.media.ExifInterface(is).getAttributeInt("Orientation", 0);
                // map the EXIF orientation value to a rotation in degrees
                if (orientation == 3) {
                    return 180;
                } else if (orientation == 6) {
                    return 90;
                } else if (orientation == 8) {
                    return 270;
                }
                return 0;
            } else {
                return 0;
            }
        } catch (Throwable e) {
            // Any failure, even an Error, yields 0. The finally block still closes the stream.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /** @return Rotation in degrees taken from the EXIF orientation of the image file at the given path, or 0. */
    private static int readExifRotation(String path) {
        if (Build.VERSION.SDK_INT <= 5) {
            return 0;
        }
        int orientation;
        try {
            // Any failure to read the tag, missing file included, yields 0.
            orientation = new android.media.ExifInterface(path).getAttributeInt("Orientation", 0);
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
        // map the EXIF orientation value to a rotation in degrees
        if (orientation == 3) {
            return 180;
        } else if (orientation == 6) {
            return 90;
        } else if (orientation == 8) {
            return 270;
        }
        return 0;
    }

    /** @return Bitmap Capable of safely constructing bitmaps without crashing; retries after garbage collection, null if it still fails. */
    public static Bitmap createBitmapSafely(int width, int height, Bitmap.Config config) {
        // Up to three allocations: the first, a retry after GC, then one more if the retry also
        // failed. Every Throwable is caught, so the caller gets null, never an exception.
        Bitmap bitmap = null;
        boolean isPlentyMem = false;
        try {
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            System.gc();
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(width, height, config);
            } catch (Throwable e) {
                isPlentyMem = true;
                e.printStackTrace();
            }
        }
        if (bitmap == null || isPlentyMem) {
            System.gc();
            System.gc();
            try {
                bitmap = Bitmap.createBitmap(width, height, config);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /** @return Bitmap A subsampled version of the specified bitmap. Precondition width and height are the dimensions of the target ImageView. */
    public static Bitmap decodeSampledBitmapFromUri(Context context, int reqWidth, int reqHeight, Uri imageUri,
            Bitmap.Config config) {
        try {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels.
            ops.inJustDecodeBounds = true;
            ops.inPreferredConfig = config;
            decodeUri(context, imageUri, ops);
            int sourceHeight = ops.outHeight;
            int sourceWidth = ops.outWidth;
            // BitmapFactory reports -1 when it cannot read the image header.
            if (sourceWidth < 0 || sourceHeight < 0) {
                // something went wrong with the file or we were not able to figure out the
                // dimensions
                return null;
            }
            // Calculate new sample size value
            int maxDim = Math.round(Math.max(reqWidth, reqHeight));
            ops.inSampleSize = calculateInSampleSize(maxDim, maxDim, sourceWidth, sourceHeight);
            // Decode bitmap with inSampleSize set
            ops.inJustDecodeBounds = false;

            // Allows three decodes, doubling inSampleSize after each OutOfMemoryError. The final
            // failure throws OutOfMemoryError, which the catch below turns into null.
            Bitmap bitmap = decodeUriWithRetry(context, imageUri, ops, 2);
            if (bitmap == null) {
                return null;
            }
            // EXIF is read through a new stream, because decodeUri closes the one it used.
            int exifRotation = readExifRotation(context, imageUri);
            if (exifRotation != 0) {
                Bitmap rotatedBitmap = rotateBitmap(bitmap, exifRotation);
                if (rotatedBitmap != null && rotatedBitmap != bitmap) {
                    bitmap.recycle();
                    bitmap = rotatedBitmap;
                }
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /** @return Bitmap A sub-sampled version of the specified bitmap. Precondition width and height are the dimensions of the target ImageView. */
    public static Bitmap decodeSampledBitmapFromPath(Context context, int maxWidth, int maxHeight, String path) {
        try {
            File imageFile = new File(path);
            if (!imageFile.exists()) {
                return null;
            }
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inJustDecodeBounds = true;
            // Always RGB_565: two bytes per pixel instead of four, with no alpha.
            ops.inPreferredConfig = Bitmap.Config.RGB_565;
            // A failed bounds read is only logged; outWidth and outHeight then decide whether to
            // continue.
            try {
                decodeUri(context, Uri.fromFile(imageFile), ops);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int sourceHeight = ops.outHeight;
            int sourceWidth = ops.outWidth;
            if (sourceWidth < 0 || sourceHeight < 0) {
                return null;
            }
            int inSampleSize = calculateInSampleSize(maxWidth, maxHeight, sourceWidth, sourceHeight);
            // Backs off one sampling step when a sampled side would fall below its maximum. For
            // example, 4000x1000 with max 1000x1000 samples at 2. The height would be 500 < 1000,
            // so 1 is used and the full 4000x1000 is decoded.
            if (Float.compare(sourceHeight / (float) inSampleSize, maxHeight) < 0
                    || Float.compare(sourceWidth / (float) inSampleSize, maxWidth) < 0 && inSampleSize >= 2) {
                inSampleSize /= 2;
            }
            ops.inSampleSize = inSampleSize;
            ops.inJustDecodeBounds = false; // Decode bitmap with inSampleSize set
            // Same retry count as the Uri path: three decodes, then OutOfMemoryError, caught
            // below.
            Bitmap bitmap = decodeFileWithRetry(context, path, ops, 2);
            if (bitmap == null) {
                return null;
            }
            int exifRotation = readExifRotation(path);
            if (exifRotation != 0) {
                Bitmap rotatedBitmap = rotateBitmap(bitmap, exifRotation);
                if (rotatedBitmap != null && rotatedBitmap != bitmap) {
                    bitmap.recycle();
                    bitmap = rotatedBitmap;
                }
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /** @return Bitmap object with the requested flags. This will return null if the specified image was not found. If any error is encountered
     * while allocating memory (such as a bitmap that is too large for memory) OOM exception is thrown. */
    private static Bitmap decodeUri(Context context, Uri selectedImage, BitmapFactory.Options ops) {
        // Opening or decoding failures return null, and so does a null stream via the
        // NullPointerException catch. OutOfMemoryError is not caught here, so it reaches the retry
        // loops.
        InputStream is = null;
        try {
            is = context.getContentResolver().openInputStream(selectedImage);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, ops);
            is.close();
            return bitmap;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /** @return Bitmap object with the requested flags. This will return null if the specified image was not found. If any error is encountered
     * while allocating memory (such as a bitmap that is too large for memory) reduce the sample size. */
    private static Bitmap decodeUriWithRetry(Context context, Uri uri, BitmapFactory.Options ops, int attempts) {
        // A null decode ends the loop at once, without retry. Only OutOfMemoryError retries, after
        // GC and with double the sample. Starting from 2 with attempts 2, it tries 2, 4 and 8;
        // after the third failure attempts is -1 and OutOfMemoryError is thrown.
        do {
            Bitmap bitmap = null;
            try {
                bitmap = decodeUri(context, uri, ops);
                if (bitmap == null) {
                    return null;
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
                ops.inSampleSize *= 2;
                attempts--;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            } catch (SecurityException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (bitmap != null || attempts < 0) {
                if (bitmap == null) {
                    throw new OutOfMemoryError();
                }
                return bitmap;
            }
        } while (true);
    }

    /** @return Bitmap object with the requested flags. This will return null if the specified image was not found. If any error is encountered
     * while allocating memory (such as a bitmap that is too large for memory) reduce the sample size. */
    private static final Bitmap decodeFileWithRetry(Context context, String file, BitmapFactory.Options ops, int attempts) {
        // Same loop as decodeUriWithRetry, decoding the path through a file Uri.
        do {
            Bitmap bitmap = null;
            try {
                bitmap = decodeUri(context, Uri.fromFile(new File(file)), ops);
                if (bitmap == null) {
                    return null;
                }
            } catch (OutOfMemoryError e) {
                System.gc();
                e.printStackTrace();
                ops.inSampleSize *= 2;
                attempts--;
            } catch (NullPointerException e) {
                e.printStackTrace();
                return null;
            } catch (SecurityException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            if (bitmap != null || attempts < 0) {
                if (bitmap == null) {
                    throw new OutOfMemoryError();
                }
                return bitmap;
            }
        } while (true);
    }

    /** @return Bitmap Use BitmapFactory to decode the given resource. */
    public static Bitmap decodeResource(Resources roundSquareResource, int drawableId) {
        // Any failure, OutOfMemoryError included, returns null.
        try {
            return BitmapFactory.decodeResource(roundSquareResource, drawableId);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /** @return Bitmap object rotated to selected angel. No crop! Returns null if the bitmap is null or the degree is not a multiple of 90. */
    private static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        // Returns null for a null bitmap or a degree that is not a multiple of 90.
        if (bitmap == null || degree % 90 != 0) {
            return null;
        }
        // For 90 and 270 the output size swaps; for example, 400x300 becomes 300x400. The matrix
        // moves the source centre to the origin, rotates, then moves it to the output centre.
        int centerX = bitmap.getWidth();
        int centerY = bitmap.getHeight();
        if (degree % 180 != 0) {
            centerX = bitmap.getHeight();
            centerY = bitmap.getWidth();
        }
        final Matrix matrix = new Matrix();
        matrix.postTranslate(-bitmap.getWidth() / 2.0f, -bitmap.getHeight() / 2.0f);
        matrix.postRotate(degree);
        matrix.postTranslate(centerX / 2.0f, centerY / 2.0f);
        return transformBitmap(bitmap, matrix);
    }

    /** @return Bitmap An image that is the source transformed by the matrix, using the source's {@link Bitmap.Config}. Returns the
     * source if the new bitmap could not be allocated. */
    private static Bitmap transformBitmap(Bitmap source, Matrix matrix) {
        final int srcWidth = source.getWidth();
        final int srcHeight = source.getHeight();
        // Both rectangles cover the whole source, so the copy is 1:1 before the matrix applies.
        final Rect srcRect = new Rect(0, 0, srcWidth + 0, srcHeight + 0);
        final RectF dstRect = new RectF(0, 0, srcWidth, srcHeight);
        Bitmap.Config bm_config = source.getConfig();
        // getConfig returns null for configs without a public enum value, so ARGB_8888 is used
        // then.
        if (bm_config == null) {
            bm_config = Bitmap.Config.ARGB_8888;
        }
        // Create new bitmap
        Bitmap bm;
        if (matrix.isIdentity()) {
            bm = Bitmap.createBitmap(srcWidth, srcHeight, bm_config);
            // draw the content of the source bitmap onto the new bitmap.
            new Canvas(bm).drawBitmap(source, srcRect, dstRect, null);
        } else {
            // Draw the source bitmap through a matrix onto the new bitmap
            final RectF deviceRect = new RectF();
            // The output size is the bounding box of the mapped source; 400x300 rotated 90 maps to
            // 300x400.
            matrix.mapRect(deviceRect, dstRect);
            int width = Math.round(deviceRect.width());
            int height = Math.round(deviceRect.height());
            bm = createBitmapSafely(width, height, bm_config);
            if (bm != null) {
                final Canvas canvas = new Canvas(bm);
                // Shifting by the box's left and top moves it to start at 0,0, so no part is
                // clipped.
                canvas.translate(-deviceRect.left, -deviceRect.top);
                canvas.concat(matrix);
                canvas.drawBitmap(source, srcRect, dstRect, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            } else {
                // If allocation fails, the untransformed source itself is returned.
                bm = source;
            }
        }
        return bm;
    }
}
