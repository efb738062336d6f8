// Stand-in for the simple-crop-image library: crops centred to the asked aspect ratio, no UI.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Crop screen without a screen: it reads the image at {@link #IMAGE_PATH}, turns it upright (EXIF
 * orientation), cuts the largest centred part with the ratio {@link #ASPECT_X}:{@link #ASPECT_Y}
 * (the whole image if either is missing or not positive), and writes it back to the same path,
 * as PNG when the path ends in ".png", otherwise as JPEG. With {@link #SCALE} true the result is
 * shrunk, if needed, so its longer side is at most the screen's longer side.
 *
 * <p>Finishes at once with RESULT_OK and an intent holding {@link #IMAGE_PATH}, or with
 * RESULT_CANCELED and no intent when the image cannot be read or written.
 */
public class CropImage extends Activity {

    public static final String IMAGE_PATH = "image-path";
    public static final String SCALE = "scale";
    public static final String ASPECT_X = "aspectX";
    public static final String ASPECT_Y = "aspectY";

    private static final String TAG = "CropImage";
    private static final int JPEG_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent request = getIntent();
        String path = request.getStringExtra(IMAGE_PATH);
        int aspectX = request.getIntExtra(ASPECT_X, 0);
        int aspectY = request.getIntExtra(ASPECT_Y, 0);
        boolean scale = request.getBooleanExtra(SCALE, false);

        boolean ok = false;
        if (path != null) {
            try {
                ok = crop(path, aspectX, aspectY, scale);
            } catch (IOException | RuntimeException | OutOfMemoryError e) {
                Log.e(TAG, "Could not crop " + path, e);
            }
        }
        if (ok) {
            setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, path));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private boolean crop(String path, int aspectX, int aspectY, boolean scale) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return false;
        }

        int maxSide = 0;
        if (scale) {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        }

        // When scaling, decode no larger than needed: halve while the result still covers maxSide.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        if (maxSide > 0) {
            int longer = Math.max(bounds.outWidth, bounds.outHeight);
            while (longer / (options.inSampleSize * 2) >= maxSide) {
                options.inSampleSize *= 2;
            }
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return false;
        }
        boolean changed = options.inSampleSize > 1;

        int degrees = rotationOf(path);
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                    matrix, true);
            changed = true;
        }

        if (aspectX > 0 && aspectY > 0) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int cropWidth = width;
            int cropHeight = height;
            if ((long) width * aspectY > (long) height * aspectX) {
                cropWidth = (int) Math.max(1, Math.round((double) height * aspectX / aspectY));
            } else {
                cropHeight = (int) Math.max(1, Math.round((double) width * aspectY / aspectX));
            }
            if (cropWidth != width || cropHeight != height) {
                bitmap = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2,
                        (height - cropHeight) / 2, cropWidth, cropHeight);
                changed = true;
            }
        }

        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (maxSide > 0 && longer > maxSide) {
            double factor = (double) maxSide / longer;
            bitmap = Bitmap.createScaledBitmap(bitmap,
                    (int) Math.max(1, Math.round(bitmap.getWidth() * factor)),
                    (int) Math.max(1, Math.round(bitmap.getHeight() * factor)), true);
            changed = true;
        }

        if (!changed) {
            return true;
        }
        return write(bitmap, path);
    }

    /** Clockwise degrees the EXIF orientation asks for; 0 when there is none or it is a flip. */
    private static int rotationOf(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    /** Writes to a temporary file beside the image, then renames it over the image. */
    private static boolean write(Bitmap bitmap, String path) throws IOException {
        File target = new File(path);
        boolean png = path.toLowerCase(Locale.ROOT).endsWith(".png");
        File part = new File(target.getPath() + ".crop");
        boolean written = false;
        try (OutputStream out = new FileOutputStream(part)) {
            written = bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    JPEG_QUALITY, out);
        } finally {
            if (!written) {
                part.delete();
            }
        }
        if (!written) {
            return false;
        }
        if (!part.renameTo(target) && !(target.delete() && part.renameTo(target))) {
            part.delete();
            return false;
        }
        return true;
    }
}
