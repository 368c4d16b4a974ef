/*
 * Downloads a post's video through the system DownloadManager into the app's public folder as
 * <id>.mp4 and reports where it landed. The constructor registers a completion receiver.
 * startDownload removes any existing file of that name, enqueues the request and remembers its
 * reference and id. When the completion broadcast for that reference arrives, the receiver reads
 * the status and local file name. On success it broadcasts BROADCAST_SAVE_PATH_VIDEO with the path
 * and id, shows a result toast, then unregisters itself.
 */
package com.dorvanex.rapidsave.quick_utils;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.dorvanex.rapidsave.R;
import com.dorvanex.rapidsave.quick_common.quick_Common;

import java.io.File;

public class quick_Downloader {
    private Context context;
    private DownloadManager downloadManager = null;
    /**
     * Only one download is tracked at a time. A second startDownload before completion overwrites
     * the reference and id, and the first download's completion is then ignored.
     */
    private long downloadReference;
    private String id;

    public quick_Downloader(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        context.registerReceiver(broadcastReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void startDownload(String url, String id) {
        Uri uri = Uri.parse(url);
        String videoname = id + ".mp4";
        this.id = id;

        // Built from the same nameFolder resource as the request's destination, so it names the
        // file this download will write.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + context.getString(R.string.nameFolder);
        File file = new File(root + "/" + videoname);
        // Deleting an earlier copy first keeps the new download from colliding with an existing
        // file of the same name.
        if (file.exists()) {
            file.delete();
        }

        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(true).setTitle(context.getString(R.string.download_video_from_instagram))
                .setDescription(videoname).setDestinationInExternalPublicDir(context.getString(R.string.nameFolder), videoname)
                .setVisibleInDownloadsUi(true).allowScanningByMediaScanner();

        downloadReference = downloadManager.enqueue(request);

        Toast.makeText(context, "Start Download", Toast.LENGTH_SHORT).show();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Defaults to -1 when the broadcast carries no download id.
            long referenceID = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // ACTION_DOWNLOAD_COMPLETE also fires for other downloads, and only the one this
                // instance enqueued is handled.
                if (referenceID == downloadReference) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(referenceID);
                    Cursor cursor = downloadManager.query(query);

                    // The query filters on a single id, so the first row is the only row.
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    int status = cursor.getInt(columnIndex);

                    int fileNameIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                    String savedFilePath = cursor.getString(fileNameIndex);
                    cursor.close();

                    // The intent is built before the status check but sent only when the download
                    // succeeded.
                    Intent sendPath = new Intent(quick_Common.BROADCAST_SAVE_PATH_VIDEO);
                    sendPath.putExtra(quick_Common.PATH_VIDEO, savedFilePath);
                    sendPath.putExtra(quick_Common.ID, id);
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        context.sendBroadcast(sendPath);
                        Toast.makeText(context, R.string.download_successfully, Toast.LENGTH_SHORT).show();
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        Toast.makeText(context, R.string.download_failed, Toast.LENGTH_SHORT).show();
                    }
                    // Runs after any final status, so after one matching completion this instance
                    // receives no further broadcasts.
                    context.unregisterReceiver(this);
                }
            }
        }
    };
}
