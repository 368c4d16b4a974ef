/*
 * Follows a saved video from its card in MainActivity to quick_PlayVideoActivity. It checks that
 * the player streams the stored link, shares it as text and starts a save. LegacyStorageRequest is
 * installed as a shadow, so the download completes only when the test calls completeLatest. That
 * lets the test show the row's image path stays empty until then, even after the player is
 * destroyed and its receiver unregistered.
 */
package com.dorvanex.rapidsave.ui;

import static com.dorvanex.rapidsave.Loopback.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.dorvanex.rapidsave.LegacyStorageRequest;
import com.dorvanex.rapidsave.R;
import com.dorvanex.rapidsave.model.ItemSave;
import com.dorvanex.rapidsave.quick_common.quick_Common;
import com.dorvanex.rapidsave.quick_realm.RealmController;
import com.dorvanex.rapidsave.quick_tinyDB.quick_TinyDB;

import io.realm.Realm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    @Config(shadows = LegacyStorageRequest.class)
    public void cardPlayStreamsLinkAndSavesSharesAndGoesBack() throws Exception {
        // Only compared as text; nothing in the test reads from this address.
        String link = "http://127.0.0.1:9/p1.mp4";
        new quick_TinyDB(app).putBoolean(quick_Common.IS_FIRST_USE, true);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // One row with this video link and an empty image path, which the checks below watch.
        realm.copyToRealm(new ItemSave("P1", "", "bob", "https://www.instagram.com/p/P1/", "", link, "",
                "2026/12/15 10:00:00"));
        realm.commitTransaction();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cards = main.findViewById(R.id.rcvImageSave);
        // Waits for the list to bind the single card before clicking it.
        idleUntil(() -> cards.getChildCount() == 1);
        cards.getChildAt(0).findViewById(R.id.rltPlay).performClick();

        Intent play = shadowOf(app).getNextStartedActivity();
        ActivityController<quick_PlayVideoActivity> screen = Robolectric.buildActivity(quick_PlayVideoActivity.class, play).setup();
        quick_PlayVideoActivity player = screen.get();
        // Opened from a card, the player hides delete and offers save.
        assertEquals(View.GONE, player.findViewById(R.id.imgDelete).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.imgSave).getVisibility());
        assertEquals(link, shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());

        player.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        // The share chooser wraps an intent whose EXTRA_TEXT is the link itself.
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        player.findViewById(R.id.imgSave).performClick();
        // A save broadcast for a different id, P2, arrives while the player listens; row P1's
        // image path must stay empty.
        app.sendBroadcast(new Intent(quick_Common.BROADCAST_SAVE_PATH_VIDEO).putExtra(quick_Common.PATH_VIDEO, "/P2.mp4")
                .putExtra(quick_Common.ID, "P2"));
        shadowOf(player.getMainLooper()).idle();
        assertTrue(RealmController.getInstance().getAllItemSave().get(0).getPathImage().isEmpty());
        player.findViewById(R.id.imgBack).performClick();
        assertTrue(player.isFinishing());
        screen.pause().stop().destroy();
        // After destroy, the player's savePathVideo receiver is no longer registered.
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(quick_Common.BROADCAST_SAVE_PATH_VIDEO))
                .contains(player.savePathVideo));
        // Completing the download after the player is gone still fills in the row's image path.
        LegacyStorageRequest.completeLatest(app, DownloadManager.STATUS_SUCCESSFUL);
        assertFalse(RealmController.getInstance().getAllItemSave().get(0).getPathImage().isEmpty());
    }
}
