/*
 * Background service that watches the clipboard and turns copied Instagram post links into saved
 * records. On each clipboard change, readFromClipboard keeps only plain text containing the post
 * prefix. If ConnectivityReceiver reports a connection, quick_ParserUtils fetches the page and
 * broadcasts the extracted fields. The inner receiver catches that broadcast, stamps the current
 * time and writes an ItemSave to Realm, replacing any earlier record with the same id. The static
 * instance field keeps repeated start commands from registering twice, and onDestroy undoes the
 * registrations.
 */
package com.dorvanex.rapidsave.quick_service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.dorvanex.rapidsave.model.ItemSave;
import com.dorvanex.rapidsave.quick_app.ConnectivityReceiver;
import com.dorvanex.rapidsave.quick_common.quick_Common;
import com.dorvanex.rapidsave.quick_realm.RealmController;
import com.dorvanex.rapidsave.quick_utils.quick_ParserUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ClipBroadService extends Service {
    /**
     * Set on the first start and cleared in onDestroy, and it also serves as the guard against
     * initialising again.
     */
    public static ClipBroadService clipBroadService;
    private quick_ParserUtils quickParserUtils;
    private ClipboardManager clipboardManager;
    private String textClipBroad;
    /**
     * Results of all saved items from RealmController, fetched once at start and scanned by id
     * whenever a new item arrives.
     */
    private RealmResults<ItemSave> listItemSave;
    private Realm realm;

    private BroadCastGetItemSave broadCastGetItemSave;
    private IntentFilter itemSaveFilter;

    public ClipBroadService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every startService call. Without this check, each call would add
        // another receiver and clipboard listener, so one copy would trigger several requests and
        // saves.
        if (clipBroadService == this) {
            return START_STICKY;
        }
        clipBroadService = this;
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        quickParserUtils = new quick_ParserUtils(this);

        realm = RealmController.with(getApplication()).getRealm();
        listItemSave = RealmController.getInstance().getAllItemSave();

        broadCastGetItemSave = new BroadCastGetItemSave();
        itemSaveFilter = new IntentFilter(quick_Common.BROADCAST_SEND_ITEM_SAVE);
        registerReceiver(broadCastGetItemSave, itemSaveFilter);

        // Registered last, so a clipboard change can't reach onChange before the parser, Realm
        // handles and receiver exist.
        clipboardManager.addPrimaryClipChangedListener(onChange);
        return START_STICKY;
    }

    ClipboardManager.OnPrimaryClipChangedListener onChange = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            // The result is null for anything that is not an Instagram link, and TextUtils.isEmpty
            // treats null as empty, so such clips send no request.
            textClipBroad = readFromClipboard();
            if (ConnectivityReceiver.isConnected() && !TextUtils.isEmpty(textClipBroad)) {
                quickParserUtils.makeRequest(textClipBroad);
            }
        }
    };

    private String readFromClipboard() {
        if (clipboardManager.getPrimaryClip() != null
                && clipboardManager.getPrimaryClip().getDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
            // Only the first clip item is examined; it is returned if it holds an Instagram post link.
            ClipData clip = clipboardManager.getPrimaryClip();
            if (clip != null) {
                // String.valueOf turns an item with no text into the string "null", which fails
                // the prefix check and leads to the null return.
                String pasteData = String.valueOf(clip.getItemAt(0).getText());
                if (pasteData != null && pasteData.contains(quick_Common.COPY_FROM_INSTAGRAM)) {
                    return pasteData;
                }
            }
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (quickParserUtils != null) {
            quickParserUtils.cancelRequest();
        }
        unregisterReceiver(broadCastGetItemSave);
        clipboardManager.removePrimaryClipChangedListener(onChange);
        // Cleared so the static field no longer refers to the destroyed service.
        clipBroadService = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class BroadCastGetItemSave extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String id = intent.getStringExtra(quick_Common.ID);
            String profilePicUrl = intent.getStringExtra(quick_Common.PROFILE_PIC_URL);
            String userName = intent.getStringExtra(quick_Common.USER_NAME);
            String linkShare = intent.getStringExtra(quick_Common.LINK_SHARE);
            String linkImage = intent.getStringExtra(quick_Common.LINK_IMAGE);
            String linkVideo = intent.getStringExtra(quick_Common.LINK_VIDEO);

            Calendar cal = Calendar.getInstance();
            // The fixed zero-padded 24-hour pattern in the device's default zone makes timestamps
            // compare in time order as plain strings.
            DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            String time = sdf.format(cal.getTime());

            // The image path starts empty and is filled from an earlier record of the same post if
            // one exists.
            ItemSave itemSave = new ItemSave(id, profilePicUrl, userName, linkShare, linkImage, linkVideo, "", time);

            // Linear scan by id. On a match, the old image path is carried over and the old record
            // deleted, so copying the same link again replaces the entry with a new time instead
            // of duplicating it.
            for (int i = 0; i < listItemSave.size(); i++) {
                if (listItemSave.get(i).getId().equals(id)) {
                    itemSave.setPathImage(listItemSave.get(i).getPathImage());
                    // Realm requires every write, including deletes, to run inside a transaction.
                    realm.beginTransaction();
                    listItemSave.get(i).deleteFromRealm();
                    realm.commitTransaction();
                    // Stops at the first match, so at most one earlier record per id is replaced.
                    break;
                }
            }

            realm.beginTransaction();
            // copyToRealm stores a managed copy, and itemSave itself stays an unmanaged object.
            realm.copyToRealm(itemSave);
            realm.commitTransaction();
        }
    }
}
