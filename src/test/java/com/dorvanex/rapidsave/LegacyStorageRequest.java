/*
 * Robolectric shadow of DownloadManager.Request plus static helpers that drive the shadow download
 * manager to completion. A test enables it with @Config, and the app under test enqueues requests.
 * latest then finds the newest id. complete sets a request's status, sends the completion
 * broadcast and drains the main looper, so receivers have run before the test asserts.
 */
package com.dorvanex.rapidsave;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * A download request as a device takes it from an app that targets SDK 22 (legacy external
 * storage): any folder of external storage, where the host's shadow allows the standard ones only.
 */
@Implements(DownloadManager.Request.class)
public class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
    /**
     * The real Request this shadow is attached to, returned from the builder method.
     */
    @RealObject
    private DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        // Builds the destination straight from the public directory for dirType plus subPath, so
        // any folder name is accepted.
        setDestinationFromBase(Environment.getExternalStoragePublicDirectory(dirType), subPath);
        // Returns the real request so builder-style chaining keeps working.
        return request;
    }

    /** Completes the latest download with the given status as the system would; returns its id. */
    public static long completeLatest(Context context, int status) {
        long id = latest(context);
        complete(context, id, status);
        return id;
    }

    /** The id of the latest download asked for. */
    public static long latest(Context context) {
        Cursor all = context.getSystemService(DownloadManager.class).query(new DownloadManager.Query());
        // Stays -1 when the query returns no rows.
        long id = -1;
        // Walks every row and keeps the last id as the latest. For example, after ids 1 and 2 are
        // enqueued it returns 2.
        while (all.moveToNext()) {
            id = all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        return id;
    }

    /** Completes the download with this id with the given status as the system would. */
    public static void complete(Context context, long id, int status) {
        DownloadManager downloads = context.getSystemService(DownloadManager.class);
        // Sets the status on the stored request's shadow first, so receivers that query after the
        // broadcast see it.
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(status);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Broadcasts are delivered on the main looper; idling it runs the receivers before this
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
