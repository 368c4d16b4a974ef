/*
 * Static helpers for installed-app checks, for writing a bitmap as a full-quality JPEG, and for
 * opening the system share chooser. saveImage writes into the album folder under external storage,
 * while shareImage writes to the cache and then shares. Both go through writeJpeg, which reports
 * failure as false instead of throwing.
 */
package com.dorvanex.rapidsave.quick_utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.dorvanex.rapidsave.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class quick_MethodUtils {

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // Flag 0 asks for no extra package details. Only whether the lookup succeeds matters,
            // and a missing package surfaces as NameNotFoundException.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Writes the bitmap as id.jpg into the folder that the album lists and returns its path, or ""
     * when it could not be written.
     */
    public static String saveImage(Context context, Bitmap bitmap, String id) {
        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + context.getString(R.string.nameFolder));
        // The result of mkdirs is not checked. If the folder is absent, opening the file throws
        // inside writeJpeg and the method returns the empty path.
        folder.mkdirs();
        File file = new File(folder, id + ".jpg");
        return writeJpeg(bitmap, file) ? file.getAbsolutePath() : "";
    }

    public static void shareVideo(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, link);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static void shareImage(Context context, Bitmap bitmap) {
        // A fixed file name in the external cache, so each share overwrites the last one. If the
        // write fails, no chooser is shown.
        File file = new File(context.getExternalCacheDir(), "share.jpg");
        if (writeJpeg(bitmap, file)) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            context.startActivity(Intent.createChooser(intent, "Share"));
        }
    }

    private static boolean writeJpeg(Bitmap bitmap, File file) {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the most detail. compress returns false when encoding fails, and
            // try-with-resources closes the stream on every path.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
