package com.priterel.cubebox.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Puts a picture from the album or the camera into an ImageView, turned upright by the EXIF
 * orientation of its file.
 */
public class SetImage {
    // The longer side is sampled down to about this many pixels, so large photos fit in memory.
    private static final int MAX_SIZE = 800;

    /**
     * Decodes the file at path, scaled down and rotated upright, and shows it in imageView. A file
     * that cannot be decoded leaves the view unchanged.
     */
    public void setAlbumImageDrawble(String path, ImageView imageView) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the width and height; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int longer = Math.max(options.outWidth, options.outHeight);
        // A fresh Options object, so the real decode below is not bounds-only.
        options = new BitmapFactory.Options();
        // e.g. a 4000 pixel photo is decoded at 1/5 of its size
        if (longer > MAX_SIZE) options.inSampleSize = longer / MAX_SIZE;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) return;
        imageView.setImageBitmap(rotate(bitmap, getOrientation(path)));
    }

    /**
     * Shows the camera's bitmap in imageView, rotated by the EXIF orientation of path when there
     * is a file there; a null or empty path shows the bitmap as it is.
     */
    public void setCameraImageDrawable(Bitmap bitmap, ImageView imageView, String path) {
        // No EXIF read is tried for a null or empty path.
        int orientation = (path == null || path.isEmpty()) ? 0 : getOrientation(path);
        imageView.setImageBitmap(rotate(bitmap, orientation));
    }

    private Bitmap rotate(Bitmap bitmap, int degrees) {
        // Returns the same bitmap, not a copy, when there is nothing to turn.
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Makes a new bitmap; 90 and 270 swap its width and height, and filtering smooths the
        // turned pixels.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    // 0, 90, 180 or 270; 0 when the file has no EXIF data or cannot be read.
    private int getOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag counts as normal. Mirrored and other orientations fall through to 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }
}
