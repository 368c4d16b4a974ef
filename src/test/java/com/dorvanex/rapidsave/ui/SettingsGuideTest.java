/*
 * Checks three things: quick_SettingActivity as opened from MainActivity, its greeting by hour of
 * day, and quick_GuideActivity's pages and dots. A real JPEG on disk and a Realm row pointing to
 * it let MainActivity pass an image path that the settings cover decodes. The service switches on
 * both screens go through one helper, which reads the stored flag and the shadow service queues.
 */
package com.dorvanex.rapidsave.ui;

import static com.dorvanex.rapidsave.Loopback.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.dorvanex.rapidsave.Loopback;
import com.dorvanex.rapidsave.R;
import com.dorvanex.rapidsave.model.ItemSave;
import com.dorvanex.rapidsave.quick_common.quick_Common;
import com.dorvanex.rapidsave.quick_realm.RealmController;
import com.dorvanex.rapidsave.quick_service.ClipBroadService;
import com.dorvanex.rapidsave.quick_tinyDB.quick_TinyDB;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsGuideTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built over the same application as the screens, so it reads the flags they write.
     */
    private final quick_TinyDB tinyDB = new quick_TinyDB(app);

    /**
     * Takes the next started activity off the queue, so successive calls follow the order of the
     * clicks.
     */
    private String startedActivity() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** Checks the switch on and off: the service starts and stops and the stored flag follows. */
    private void assertSwitchesService(Switch service) {
        // The switch must start unchecked: setChecked with the value it already has calls no
        // listener, so no service would start.
        service.setChecked(true);
        assertTrue(tinyDB.getBoolean(quick_Common.IS_SERVICE_ON));
        assertEquals(ClipBroadService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        service.setChecked(false);
        assertFalse(tinyDB.getBoolean(quick_Common.IS_SERVICE_ON));
        assertEquals(ClipBroadService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void settingsFromMainShowCoverAndRunEachRow() throws Exception {
        File photo = new File(app.getFilesDir(), "S1.jpg");
        // Real image bytes, so decoding the file gives a bitmap for the cover.
        Files.write(photo.toPath(), Loopback.jpeg());
        tinyDB.putBoolean(quick_Common.IS_FIRST_USE, true);
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(new ItemSave("S1", "", "bob", "", "", "", photo.getPath(), "2026/12/15 10:00:00"));
        realm.commitTransaction();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.imgSetting).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        // The settings button passes on the stored row's image path.
        assertEquals(photo.getPath(), open.getStringExtra(quick_Common.PATH_IMAGE));

        quick_SettingActivity settings = Robolectric.buildActivity(quick_SettingActivity.class, open).setup().get();
        ImageView cover = settings.findViewById(R.id.imgCover);
        assertTrue(cover.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) cover.getDrawable()).getBitmap());
        Switch service = settings.findViewById(R.id.switchService);
        // No service flag is stored yet, so the switch starts off.
        assertFalse(service.isChecked());
        assertSwitchesService(service);

        View title = settings.findViewById(R.id.tvTitle);
        ((AppBarLayout) settings.findViewById(R.id.main_appbar)).setExpanded(false, false);
        idleUntil(() -> title.getVisibility() == View.VISIBLE);

        settings.findViewById(R.id.lnlClearHistory).performClick();
        // Clear history empties the store and shows the done string as a toast.
        assertEquals(0, RealmController.getInstance().getAllItemSave().size());
        assertEquals(settings.getString(R.string.done), ShadowToast.getTextOfLatestToast());
        // Each row click starts its own screen, and the screens are checked in order.
        settings.findViewById(R.id.lnlAlbum).performClick();
        assertEquals(quick_AlbumActivity.class.getName(), startedActivity());
        settings.findViewById(R.id.lnlGuide).performClick();
        assertEquals(quick_GuideActivity.class.getName(), startedActivity());
        settings.findViewById(R.id.lnlRate).performClick();
        // The rate row only shows a dialog and starts no activity, so the next intent taken is the
        // policy one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        settings.findViewById(R.id.lnlPolicy).performClick();
        Intent policy = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://privacy-policy.example/", policy.getDataString());
    }

    @Test
    public void greetingFollowsTheHour() {
        // Kept so the finally block restores it and later tests run in the usual zone.
        TimeZone zone = TimeZone.getDefault();
        // Hours paired with their expected greetings; 2 and 23 both expect night.
        int[] hours = {2, 9, 14, 19, 23};
        int[] greetings = {R.string.have_a_good_night, R.string.good_morning, R.string.good_afternoon,
                R.string.good_evening, R.string.have_a_good_night};
        try {
            for (int i = 0; i < hours.length; i++) {
                // Picks a whole-hour offset in -12..11 that makes the local hour equal the target.
                // Example at 20 UTC for hour 9: 9-20+12 = 1, floorMod gives 1, minus 12 is -11,
                // and 20-11 = 9. For hour 2: 2-20+12 = -6, floorMod gives 18, minus 12 is 6, and
                // 20+6 = 26, which wraps to 2.
                int offset = Math.floorMod(hours[i] - ZonedDateTime.now(ZoneOffset.UTC).getHour() + 12, 24) - 12;
                // %+03d gives a sign and two digits, as in GMT-11:00 or GMT+06:00.
                TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
                // A fresh activity each round, since the greeting is checked right after setup.
                quick_SettingActivity settings = Robolectric.buildActivity(quick_SettingActivity.class,
                        new Intent(app, quick_SettingActivity.class).putExtra(quick_Common.PATH_IMAGE, ""))
                        .setup().get();
                // The message names the hour, so a failure shows which case broke.
                assertEquals("hour " + hours[i], settings.getString(greetings[i]),
                        ((TextView) settings.findViewById(R.id.tvHello)).getText().toString());
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void guideSlidesDotsSwitchAndGotIt() {
        quick_GuideActivity guide = Robolectric.buildActivity(quick_GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        // Idling lets the pager create its page views before they are read.
        shadowOf(guide.getMainLooper()).idle();
        View first = pager.getChildAt(0);
        assertEquals(guide.getString(R.string.guide_0), ((TextView) first.findViewById(R.id.tvGuide)).getText());
        assertEquals(View.VISIBLE, first.findViewById(R.id.lnlSw).getVisibility());
        // Only the first page carries the switch row; page 1 exists as the pager's neighbouring
        // page.
        assertEquals(View.GONE, pager.getChildAt(1).findViewById(R.id.lnlSw).getVisibility());
        assertSwitchesService(first.findViewById(R.id.swGuide));

        int[] dots = {R.id.page0, R.id.page1, R.id.page2, R.id.page3, R.id.page4};
        for (int page : new int[] {0, 3}) {
            // Without smooth scroll the page changes at once, and then only that page's dot uses
            // the current-page drawable.
            pager.setCurrentItem(page, false);
            for (int i = 0; i < dots.length; i++) {
                assertEquals(i == page ? R.drawable.ic_dot_current_page : R.drawable.ic_dot,
                        shadowOf(guide.findViewById(dots[i]).getBackground()).getCreatedFromResId());
            }
        }
        guide.findViewById(R.id.btnGotit).performClick();
        assertTrue(guide.isFinishing());
    }
}
