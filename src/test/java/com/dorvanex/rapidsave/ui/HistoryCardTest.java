/*
 * Robolectric tests for the history cards on MainActivity; each test seeds Realm with ItemSave
 * records before the activity starts. They cover the card menu (delete, and going to the post in
 * the other app) and the save button. Save writes a photo into the album folder, or hands a video
 * to DownloadManager and stores the finished path. They also cover receiver cleanup on destroy and
 * the share button's choice between video link, saved file and photo. Photos come from Loopback,
 * and downloads are completed by hand through LegacyStorageRequest.
 */
package com.dorvanex.rapidsave.ui;

import static com.dorvanex.rapidsave.Loopback.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dorvanex.rapidsave.LegacyStorageRequest;
import com.dorvanex.rapidsave.Loopback;
import com.dorvanex.rapidsave.R;
import com.dorvanex.rapidsave.model.ItemSave;
import com.dorvanex.rapidsave.quick_common.quick_Common;
import com.dorvanex.rapidsave.quick_realm.RealmController;
import com.dorvanex.rapidsave.quick_tinyDB.quick_TinyDB;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryCardTest {
    /**
     * Package name used both to make the app resolvable and as the expected target of the go-to
     * intent.
     */
    private static final String INSTAGRAM = "com.instagram.android";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Builds an item for user bob whose post link comes from its id. Empty strings mean no photo
     * link, no video link or no saved path.
     */
    private static ItemSave item(String id, String linkImage, String linkVideo, String pathImage) {
        return new ItemSave(id, "", "bob", "https://www.instagram.com/p/" + id + "/", linkImage, linkVideo,
                pathImage, "2026/12/15 10:00:00");
    }

    private void startWith(ItemSave... items) {
        // Written before setup, so the preference is already in place when the activity is
        // created.
        new quick_TinyDB(app).putBoolean(quick_Common.IS_FIRST_USE, true);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        for (ItemSave item : items) {
            // copyToRealm stores copies; the test's own objects stay unmanaged.
            realm.copyToRealm(item);
        }
        realm.commitTransaction();
        // Runs the activity up to resumed. The controller is kept so a test can pause, stop and
        // destroy it later.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
    }

    private View card(int position) throws InterruptedException {
        RecyclerView cards = main.findViewById(R.id.rcvImageSave);
        // Scrolls first so an off-screen position gets a holder, then waits for layout.
        cards.scrollToPosition(position);
        idleUntil(() -> cards.findViewHolderForAdapterPosition(position) != null);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    private void chooseMenu(View card, int index) {
        card.findViewById(R.id.imgMore).performClick();
        // The more button opens a popup whose content view holds the menu list, which findList
        // digs out.
        ListView menu = findList(shadowOf(app).getLatestPopupWindow().getContentView());
        // Clicks the row at index, passing it as both position and id.
        menu.performItemClick(null, index, index);
    }

    /**
     * Depth-first search that returns the first ListView, or null if there is none. Every view it
     * visits before finding one must be a ViewGroup for the cast to hold.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            ListView list = findList(group.getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private ItemSave stored(int position) {
        // Queried at call time, so positions shift after deletes.
        return RealmController.getInstance().getAllItemSave().get(position);
    }

    @Test
    public void menuDeleteRemovesItemAndShowsFirstUseWhenEmpty() throws Exception {
        startWith(item("A1", "", "", ""));
        assertEquals(View.GONE, main.findViewById(R.id.layoutFirstUse).getVisibility());
        // Menu row 0 is delete.
        chooseMenu(card(0), 0);
        assertEquals(0, RealmController.getInstance().getAllItemSave().size());
        // Removing the last item brings the first-use layout back.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutFirstUse).getVisibility());
    }

    @Test
    public void goToAndOpenInstagramNeedTheInstagramApp() throws Exception {
        startWith(item("B1", "", "", ""));
        // Menu row 1 goes to the post in the other app. Without that app installed, a toast
        // appears and nothing starts.
        chooseMenu(card(0), 1);
        assertEquals(main.getString(R.string.dontinstall), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.imgInsta).performClick();
        // The header button shows its own toast, making two.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Registers a launcher activity for the package so the installed check succeeds and a
        // launch intent resolves.
        ComponentName launcher = new ComponentName(INSTAGRAM, INSTAGRAM + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        chooseMenu(card(0), 1);
        Intent goTo = shadowOf(app).getNextStartedActivity();
        assertEquals(INSTAGRAM, goTo.getPackage());
        // The go-to link is rebuilt from the id B1, not copied from the stored post link, which
        // has www and a trailing slash.
        assertEquals("http://instagram.com/p/B1", goTo.getDataString());
        main.findViewById(R.id.lnlOpenInsta).performClick();
        assertEquals(launcher, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void saveWritesPhotoIntoAlbumFolderAndStoresPath() throws Exception {
        try (Loopback host = new Loopback()) {
            host.serve("/c1.jpg", Loopback.jpeg());
            // C0 comes before C1 so that deleting it below moves C1 to position 0.
            startWith(item("C0", "", "", ""), item("C1", host.url("/c1.jpg"), "", ""));
            // Save on a card with a photo link and no video downloads the photo.
            card(1).findViewById(R.id.imgSave).performClick();
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            stored(0).deleteFromRealm();
            // Deleting C0 while the save runs means the path must reach C1, now at position 0, by
            // its id rather than its old position.
            realm.commitTransaction();
            idleUntil(() -> !stored(0).getPathImage().isEmpty());
            // The photo is saved as id.jpg in the InstaSave folder.
            File photo = new File(Environment.getExternalStorageDirectory(), "InstaSave/C1.jpg");
            assertEquals(photo.getAbsolutePath(), stored(0).getPathImage());
            assertTrue(photo.length() > 0);
        }
    }

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void saveHandsVideoToDownloadManagerAndStoresCompletedPath() throws Exception {
        // Two video items whose URLs are never fetched, because downloads are completed by hand.
        startWith(item("D1", "", "http://127.0.0.1:9/d1.mp4", ""), item("D2", "", "http://127.0.0.1:9/d2.mp4", ""));
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        View save = card(0).findViewById(R.id.imgSave);

        // Offline, save shows a toast and enqueues nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        save.performClick();
        assertEquals("Check Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(downloads).getRequestCount());
        shadowOf(connectivity).setActiveNetworkInfo(online);

        save.performClick();
        // Records D1's download id before D2 is enqueued.
        long first = LegacyStorageRequest.latest(app);
        card(1).findViewById(R.id.imgSave).performClick();
        // Completing D2 first checks that a completion updates only its own item, so D1 stays
        // empty.
        LegacyStorageRequest.completeLatest(app, DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("", stored(0).getPathImage());
        assertFalse(stored(1).getPathImage().isEmpty());
        LegacyStorageRequest.complete(app, first, DownloadManager.STATUS_SUCCESSFUL);
        DownloadManager.Request request = shadowOf(downloads).getRequest(first);
        // Title and description come from a string resource and from the id plus .mp4.
        assertEquals(main.getString(R.string.download_video_from_instagram), shadowOf(request).getTitle());
        assertEquals("D1.mp4", shadowOf(request).getDescription());
        // Each successful completion shows the success toast.
        assertEquals(main.getString(R.string.download_successfully), ShadowToast.getTextOfLatestToast());
        Cursor cursor = downloads.query(new DownloadManager.Query().setFilterById(first));
        cursor.moveToFirst();
        // The stored path is the local file name DownloadManager reports for that id.
        assertEquals(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME)),
                stored(0).getPathImage());

        // Saving D1 again and failing that download shows the failure toast.
        save.performClick();
        LegacyStorageRequest.completeLatest(app, DownloadManager.STATUS_FAILED);
        assertEquals(main.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());

        // Destroy must unregister both the download-complete and the save-path receivers.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(quick_Common.BROADCAST_SAVE_PATH_VIDEO)).isEmpty());
        // Clearing Realm after destroy leaves the layout untouched, so the destroyed activity no
        // longer reacts to Realm changes.
        RealmController.getInstance().clearAll();
        assertEquals(View.GONE, main.findViewById(R.id.layoutFirstUse).getVisibility());
    }

    @Test
    public void shareSendsVideoLinkElseSavedFileElsePhoto() throws Exception {
        try (Loopback host = new Loopback()) {
            host.serve("/e3.jpg", Loopback.jpeg());
            // E2's saved path points at a real JPEG in the app's files.
            File saved = new File(app.getFilesDir(), "E2.jpg");
            Files.write(saved.toPath(), Loopback.jpeg());
            // E1 has a video link, E2 a saved file and E3 only a photo link, one item for each
            // share branch.
            startWith(item("E1", "", "http://127.0.0.1:9/e1.mp4", ""), item("E2", "", "", saved.getPath()),
                    item("E3", host.url("/e3.jpg"), "", ""));

            card(0).findViewById(R.id.imgShare).performClick();
            Intent video = shared();
            // A video is shared as its link in plain text.
            assertEquals("http://127.0.0.1:9/e1.mp4", video.getStringExtra(Intent.EXTRA_TEXT));

            card(1).findViewById(R.id.imgShare).performClick();
            // A saved file is shared as a JPEG stream with no download.
            assertEquals("image/jpeg", shared().getType());

            card(2).findViewById(R.id.imgShare).performClick();
            // E3's photo must be downloaded first, so its chooser starts later.
            idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent photo = shared();
            // The stream URI points at a non-empty file.
            assertTrue(new File(((android.net.Uri) photo.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
        }
    }

    private Intent shared() {
        // Each share is wrapped in a chooser; this checks the wrapper and returns the inner
        // intent.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
