package com.mirenia.sitepack.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image helpers of the photo screens.
 */
public class BitmapUtil {

    /**
     * Degrees (0, 90, 180 or 270) to rotate the image at uri so that it stands upright, read from
     * its EXIF orientation. A content:// uri is read through the ContentResolver, anything else
     * as a file path.
     */
    public static float rotationForImage(Context context, Uri uri) throws IOException {
        ExifInterface exif;
        if ("content".equals(uri.getScheme())) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                exif = new ExifInterface(in);
            } finally {
                in.close();
            }
        } else {
            exif = new ExifInterface(uri.getPath());
        }
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90f;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180f;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270f;
        }
        return 0f;
    }

    /**
     * Scales source so that its longer side is maxResolution, keeping the aspect ratio.
     */
    public static Bitmap resizeBitmapImage(Bitmap source, int maxResolution) {
        int width = source.getWidth();
        int height = source.getHeight();
        int newWidth;
        int newHeight;
        if (width >= height) {
            newWidth = maxResolution;
            newHeight = Math.round(height * (float) maxResolution / width);
        } else {
            newHeight = maxResolution;
            newWidth = Math.round(width * (float) maxResolution / height);
        }
        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    }

    /**
     * Writes bitmap as a JPEG to path, creating or overwriting the file.
     */
    public static void createFileBitmap(String path, Bitmap bitmap) throws IOException {
        FileOutputStream out = new FileOutputStream(path);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } finally {
            out.close();
        }
    }
}
