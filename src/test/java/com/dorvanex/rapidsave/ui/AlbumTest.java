/*
 * Robolectric tests for quick_AlbumActivity over the album folder on emulated external storage.
 * Its pager holds an image page and a video page, each showing a message when empty. An image cell
 * opens the slideshow dialog at that image, and deleting there removes the file and reloads the
 * grid. A video cell opens quick_PlayVideoActivity, whose delete removes the file, shows a toast
 * and finishes, after which the video page is empty. The helpers wait for pages and cells to be
 * laid out before reading them.
 */
package com.dorvanex.rapidsave.ui;

import static com.dorvanex.rapidsave.Loopback.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dorvanex.rapidsave.Loopback;
import com.dorvanex.rapidsave.R;
import com.dorvanex.rapidsave.model.ItemSave;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The album folder under external storage, where each test writes its files before the
     * activity starts.
     */
    private File folder;
    private quick_AlbumActivity album;

    @Before
    public void folder() {
        // Marks external storage as mounted so its paths are usable in the test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/InstaSave");
        folder.mkdirs();
    }

    private File file(String name) throws Exception {
        File file = new File(folder, name);
        // Every file holds the same small JPEG. The album sorts them by extension, as a.jpg and
        // b.jpg count as two images while V0.mp4 does not.
        Files.write(file.toPath(), Loopback.jpeg());
        return file;
    }

    private View page(int position) throws InterruptedException {
        ViewPager pager = album.findViewById(R.id.viewPager);
        // Waits until both pages exist: images at index 0, videos at index 1.
        idleUntil(() -> pager.getChildCount() == 2);
        return pager.getChildAt(position);
    }

    private RecyclerView grid(int position) throws InterruptedException {
        return page(position).findViewById(R.id.rcvItemSave);
    }

    private View cell(int page, int position) throws InterruptedException {
        RecyclerView grid = grid(page);
        // Cells are created on layout, so the test waits until the holder at that adapter position
        // exists.
        idleUntil(() -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private String message(int position) throws InterruptedException {
        return ((TextView) page(position).findViewById(R.id.tvMes)).getText().toString();
    }

    @Test
    public void emptyFoldersShowNoImageAndNoVideo() throws Exception {
        album = Robolectric.buildActivity(quick_AlbumActivity.class).setup().get();
        // With no files, each page shows its empty message instead of cells.
        assertEquals("No Image", message(0));
        assertEquals("No Video", message(1));
    }

    @Test
    public void imageOpensSlideshowAtItAndItsDeleteReloadsAlbum() throws Exception {
        file("a.jpg");
        file("b.jpg");
        file("V0.mp4");
        album = Robolectric.buildActivity(quick_AlbumActivity.class).setup().get();
        assertEquals(2, grid(0).getAdapter().getItemCount());
        // The album's path array, in the order the slideshow also uses, so shown[1] is the file
        // behind cell 1.
        String[] shown = album.getImageInFolder(album);

        cell(0, 1).performClick();
        // Runs the pending fragment transaction so the dialog is attached before the tag lookup.
        shadowOf(album.getMainLooper()).idle();
        quick_SlideshowDialogFragment slideshow =
                (quick_SlideshowDialogFragment) album.getFragmentManager().findFragmentByTag("slide show");
        ViewPager slides = slideshow.getView().findViewById(R.id.viewPager);
        assertEquals(2, slides.getAdapter().getCount());
        // Opens at the tapped index, 1.
        assertEquals(1, slides.getCurrentItem());

        slideshow.getView().findViewById(R.id.imgDelete).performClick();
        // Only the shown image was deleted; the other remains.
        assertFalse(new File(shown[1]).exists());
        assertTrue(new File(shown[0]).exists());
        // The dialog dismisses itself; once it is gone, the reload leaves one image.
        idleUntil(() -> album.getFragmentManager().findFragmentByTag("slide show") == null);
        assertEquals(1, grid(0).getAdapter().getItemCount());
    }

    @Test
    public void videoOpensItsPlayScreenWhoseDeleteReloadsAlbum() throws Exception {
        File video = file("V1.mp4");
        file("c.jpg");
        // Stores an item whose saved path is the video file, as a finished video download would
        // leave it.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(new ItemSave("V1", "", "bob", "https://www.instagram.com/p/V1/", "",
                "http://127.0.0.1:9/v1.mp4", video.getPath(), "2026/12/15 10:00:00"));
        realm.commitTransaction();
        album = Robolectric.buildActivity(quick_AlbumActivity.class).setup().get();
        // Only V1.mp4 is on the video page; c.jpg belongs to the image page.
        assertEquals(1, grid(1).getAdapter().getItemCount());

        cell(1, 0).performClick();
        // The tap starts the player by intent, which is then built into a real activity to
        // exercise it.
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(quick_PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        quick_PlayVideoActivity player = Robolectric.buildActivity(quick_PlayVideoActivity.class, play).setup().get();
        // Opened from the album, the player hides save and shows delete.
        assertEquals(View.GONE, player.findViewById(R.id.imgSave).getVisibility());
        assertEquals(View.VISIBLE, player.findViewById(R.id.imgDelete).getVisibility());
        // The player plays the local file path directly.
        assertEquals(video.getPath(), shadowOf((android.widget.VideoView) player.findViewById(R.id.videoView))
                .getVideoURIString());

        player.findViewById(R.id.imgDelete).performClick();
        assertFalse(video.exists());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
        // Waits for the album, still alive behind the player, to reload and show the empty video
        // message.
        idleUntil(() -> {
            try {
                return "No Video".equals(message(1));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(0, grid(1).getAdapter().getItemCount());
    }
}
