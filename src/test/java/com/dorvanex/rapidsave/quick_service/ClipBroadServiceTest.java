/*
 * Robolectric tests for ClipBroadService and quick_ParserUtils. A fetched post page becomes an
 * ItemSave in Realm and a card on the main screen. A repeat fetch replaces the record but keeps
 * its saved path, and pages without usable data raise a toast. Copying text triggers a request
 * only for post links, only while online, and only while the service lives. Pages come from
 * Loopback, and the clipboard test catches the outgoing HTTPS request on a local proxy socket.
 */
package com.dorvanex.rapidsave.quick_service;

import static com.dorvanex.rapidsave.Loopback.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.dorvanex.rapidsave.Loopback;
import com.dorvanex.rapidsave.R;
import com.dorvanex.rapidsave.model.ItemSave;
import com.dorvanex.rapidsave.quick_common.quick_Common;
import com.dorvanex.rapidsave.quick_realm.RealmController;
import com.dorvanex.rapidsave.quick_utils.quick_ParserUtils;
import com.dorvanex.rapidsave.ui.MainActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClipBroadServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so stopService can destroy whatever the test started; null means nothing to stop.
     */
    private ServiceController<ClipBroadService> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    private ClipBroadService startService(Intent intent) {
        // Runs onCreate, then onStartCommand with flags 0 and start id 1.
        service = Robolectric.buildService(ClipBroadService.class, intent)
                .create().startCommand(0, 1);
        return service.get();
    }

    /**
     * Builds a post page with an og:image tag pointing at the host's photo and the caller's extra
     * head markup (an og:video tag or nothing). It also has a window._sharedData script whose
     * PostPage entry carries the owner's avatar URL and the user name alice.
     */
    private static byte[] page(Loopback host, String video) {
        return ("<html><head><meta property=\"og:image\" content=\"" + host.url("/photo.jpg") + "\">" + video
                + "</head><body><script type=\"text/javascript\">window._sharedData = {\"entry_data\":"
                + "{\"PostPage\":[{\"graphql\":{\"shortcode_media\":{\"owner\":{\"profile_pic_url\":\""
                + host.url("/avatar.jpg") + "\",\"username\":\"alice\"}}}}]}};</script></body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }

    @Test
    public void fetchedPostIsStoredAndShownAsCard() throws Exception {
        // Builds the main screen and checks its first-use switch; the next line runs the service
        // start this records.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Switch) main.findViewById(R.id.switchServiceFirstUse)).setChecked(true);
        ClipBroadService clipBroadService = startService(shadowOf(app).getNextStartedService());
        // A live Realm query that updates as the service writes, so idleUntil can poll its size.
        RealmResults<ItemSave> list = RealmController.getInstance().getAllItemSave();
        try (Loopback host = new Loopback()) {
            host.serve("/p/ABC1/", page(host, "<meta property=\"og:video\" content=\"" + host.url("/v.mp4") + "\">"));
            // The result arrives asynchronously, so the test polls instead of asserting straight
            // away.
            new quick_ParserUtils(clipBroadService).makeRequest(host.url("/p/ABC1/"));
            idleUntil(() -> list.size() == 1);

            ItemSave item = list.get(0);
            // The id is the path segment after /p/, here ABC1 from /p/ABC1/.
            assertEquals("ABC1", item.getId());
            assertEquals("alice", item.getUserName());
            assertEquals(host.url("/avatar.jpg"), item.getProfilePicUrl());
            assertEquals(host.url("/photo.jpg"), item.getLinkImage());
            assertEquals(host.url("/v.mp4"), item.getLinkVideo());
            assertEquals(host.url("/p/ABC1/"), item.getLinkShare());
            // No photo has been saved yet, so the stored path is empty.
            assertEquals("", item.getPathImage());
            // The time is text: a four-digit year and two-digit fields, separated by slashes, one
            // space and colons.
            assertTrue(item.getTime().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));

            // A stored item hides the first-use layout.
            assertEquals(View.GONE, main.findViewById(R.id.layoutFirstUse).getVisibility());
            RecyclerView cards = main.findViewById(R.id.rcvImageSave);
            idleUntil(() -> cards.getChildCount() == 1);
            assertEquals("alice", ((TextView) cards.getChildAt(0).findViewById(R.id.tvUserName)).getText());
            // The play icon shows because this item has a video link.
            assertEquals(View.VISIBLE, cards.getChildAt(0).findViewById(R.id.imgPlay).getVisibility());
        }
    }

    @Test
    public void samePostReplacesItemAndKeepsSavedPath() throws Exception {
        // A null intent is enough, since the test drives the parser directly with the service.
        ClipBroadService clipBroadService = startService(null);
        RealmResults<ItemSave> list = RealmController.getInstance().getAllItemSave();
        try (Loopback host = new Loopback()) {
            host.serve("/p/ABC2/", page(host, ""));
            quick_ParserUtils parser = new quick_ParserUtils(clipBroadService);
            parser.makeRequest(host.url("/p/ABC2/"));
            idleUntil(() -> list.size() == 1);
            // A page without an og:video tag stores an empty video link.
            assertEquals("", list.get(0).getLinkVideo());

            // Changing a managed object needs a write transaction on the Realm that owns it.
            Realm realm = RealmController.getInstance().getRealm();
            realm.beginTransaction();
            list.get(0).setPathImage("/saved/ABC2.jpg");
            realm.commitTransaction();
            // Keeps the current managed object so the wait below can tell when another replaces
            // it.
            ItemSave first = list.get(0);

            parser.makeRequest(host.url("/p/ABC2/"));
            // Same id, so the list still holds one entry; a different object at index 0 shows the
            // record was rewritten.
            idleUntil(() -> list.size() == 1 && list.get(0) != first);
            // The rewrite carries over the path saved earlier instead of resetting it to empty.
            assertEquals("/saved/ABC2.jpg", list.get(0).getPathImage());
            assertEquals("ABC2", list.get(0).getId());

            // A script without _sharedData gives one toast and stores nothing.
            host.serve("/p/ABC3/", "<html><body><script type=\"text/javascript\">var a = 1;</script></body></html>"
                    .getBytes(StandardCharsets.UTF_8));
            parser.makeRequest(host.url("/p/ABC3/"));
            idleUntil(() -> ShadowToast.shownToastCount() == 1);
            // _sharedData describing a login page instead of a post gives a second toast.
            host.serve("/p/ABC4/", ("<script type=\"text/javascript\">window._sharedData = {\"entry_data\":"
                    + "{\"LoginAndSignupPage\":[{}]}};</script>").getBytes(StandardCharsets.UTF_8));
            parser.makeRequest(host.url("/p/ABC4/"));
            idleUntil(() -> ShadowToast.shownToastCount() == 2);
            // Neither failed page added an item.
            assertEquals(1, list.size());
        }
    }

    @Test
    public void clipboardRequestsOnlyCopiedPostLinksWhenOnline() throws Exception {
        // The started service is used here only to reach the clipboard. A second start command
        // with start id 2 makes the test also cover repeated starts.
        ClipboardManager clipboard = startService(null).getSystemService(ClipboardManager.class);
        service.startCommand(0, 2);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Keeps the default network info so it can be restored after simulating offline.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        String link = "https://www.instagram.com/p/XYZ/";
        // A listening socket on a free loopback port that acts as the HTTPS proxy; backlog 5
        // queues connections until accept.
        try (ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Standard JVM proxy properties point HTTPS traffic from java.net clients at this
            // socket.
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
            // Each accept waits at most 1.5 seconds, so assertNoRequest passes only if nothing
            // connects in that window.
            proxy.setSoTimeout(1500);

            // The same path shape on another host is ignored.
            clipboard.setPrimaryClip(ClipData.newPlainText("", "https://example.org/p/XYZ/"));
            assertNoRequest(proxy);
            // With no active network, ConnectivityReceiver.isConnected is false, so even a post
            // link is ignored.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            clipboard.setPrimaryClip(ClipData.newPlainText("", link));
            assertNoRequest(proxy);

            shadowOf(connectivity).setActiveNetworkInfo(online);
            clipboard.setPrimaryClip(ClipData.newPlainText("", link));
            // Through a proxy, an HTTPS client first sends a CONNECT line naming host and port.
            // Reading that line alone proves the request was made, without any TLS.
            try (Socket request = proxy.accept()) {
                String line = new BufferedReader(new InputStreamReader(request.getInputStream())).readLine();
                // Port 443 is the HTTPS default, because the copied link names no port.
                assertEquals("CONNECT www.instagram.com:443 HTTP/1.1", line);
            }
            // null keeps stopService from destroying the service a second time.
            service.destroy();
            service = null;
            // Destroy must have unregistered the service's item broadcast receiver.
            assertTrue(shadowOf(app).getReceiversForIntent(new Intent(quick_Common.BROADCAST_SEND_ITEM_SAVE)).isEmpty());
            // Once the service is gone, copying the link again sends nothing.
            clipboard.setPrimaryClip(ClipData.newPlainText("", link));
            assertNoRequest(proxy);
        } finally {
            // Cleared even when an assertion fails, so later tests are not routed to a closed
            // socket.
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }

    private static void assertNoRequest(ServerSocket proxy) throws Exception {
        // Any accepted connection fails the test; only the timeout counts as passing.
        try (Socket unexpected = proxy.accept()) {
            throw new AssertionError("unexpected request");
        } catch (SocketTimeoutException expected) {
            // nothing asked the proxy
        }
    }
}
