/*
 * Shows the InstaSave folder on external storage as two tabs, images and videos, each a
 * three-column grid of absolute file paths. The lists come from scanning the folder by extension.
 * The "delete_intent_filter" and "delete_video" broadcasts trigger a rescan and a rebuild of the
 * pager. Tapping an image opens a slideshow dialog at that index. Tapping a video looks up the
 * Realm item whose stored path holds the file name and opens the player in TYPE_PATH mode.
 */
package com.dorvanex.rapidsave.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.haitv.admob.AdmobController;
import com.dorvanex.rapidsave.R;
import com.dorvanex.rapidsave.model.ItemSave;
import com.dorvanex.rapidsave.quick_adapter.quick_AlbumAdapter;
import com.dorvanex.rapidsave.quick_common.quick_Common;
import com.dorvanex.rapidsave.quick_realm.RealmController;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.util.Arrays;

public class quick_AlbumActivity extends AppCompatActivity implements View.OnClickListener{
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView imgBack;
    /**
     * Holds the grid adapter of whichever page was instantiated last, because instantiateItem
     * replaces it each time.
     */
    private quick_AlbumAdapter quickAlbumAdapter;
    private IntentFilter filterDeleteVideo;
    private BroadCastDeleteVideo broadCastDeleteVideo;
    private MyViewPagerAdapter pagerAdapter;
    private RealmResults<ItemSave> listItemSave;
    private Realm realm;
    private IntentFilter filterDeleteImage;
    private BroadCastDeleteImage broadCastDeleteImage;

    private void findViews() {
        AdmobController.adFullScreen(getResources().getString(R.string.app_id), getResources().getString(R.string.unit_id_full),this,2,4);
        broadCastDeleteVideo = new BroadCastDeleteVideo();
        filterDeleteVideo = new IntentFilter("delete_video");
        broadCastDeleteImage = new BroadCastDeleteImage();
        filterDeleteImage = new IntentFilter("delete_intent_filter");
        // listItemSave is filled here; clickItemVideo later searches it to map a video file back
        // to its saved item.
        realm = RealmController.with(this).getRealm();
        listItemSave = RealmController.getInstance().getAllItemSave();
        imgBack = findViewById(R.id.imgBack);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        pagerAdapter = new MyViewPagerAdapter(this);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager creates the tabs from the adapter, so setupTabLayout must come after
        // it. Before that, getTabAt would return null.
        tabLayout.setupWithViewPager(viewPager);
        setupTabLayout();
        imgBack.setOnClickListener(this);
    }

    /**
     * Tab 0 is images and tab 1 is videos, matching the position checks in instantiateItem.
     */
    private void setupTabLayout(){
        tabLayout.getTabAt(0).setText("Image");
        tabLayout.getTabAt(1).setText("Video");
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album);
        findViews();
        // Both receivers stay registered until onDestroy, so deletions broadcast while this screen
        // is open refresh the tabs.
        registerReceiver(broadCastDeleteImage, filterDeleteImage);
        registerReceiver(broadCastDeleteVideo, filterDeleteVideo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadCastDeleteImage);
        unregisterReceiver(broadCastDeleteVideo);
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            this.finish();
        }
    }

    /**
     * A fixed two-page adapter that inflates a new page view each time one is needed. It also
     * receives grid taps from both pages.
     */
    public class MyViewPagerAdapter extends PagerAdapter implements quick_AlbumAdapter.onClickListener {

        private String[] images;
        private String[] videos;
        private Context context;
        private LayoutInflater layoutInflater;

        /**
         * The folder is scanned once here. Later changes arrive only through updateImage or
         * updateVideo.
         */
        public MyViewPagerAdapter(Context context) {
            this.context = context;
            images = getImageInFolder(context);
            videos = getVideoInFolder(context);
        }

        /**
         * Pushes the new image list into the most recently created grid adapter and asks the pager
         * to refresh.
         */
        public void updateImage(String[] images) {
            this.images = images;
            quickAlbumAdapter.update(images, 0);
            notifyDataSetChanged();
        }

        /**
         * Only stores the array. The video grid picks it up when the receiver resets the pager
         * adapter and the pages are instantiated again.
         */
        public void updateVideo(String[] videos) {
            this.videos = videos;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.layout_viewpager, container, false);
            TextView tvMes = view.findViewById(R.id.tvMes);
            RecyclerView recyclerView = view.findViewById(R.id.rcvItemSave);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            // Each page gets its own grid adapter. The second argument of update is the page
            // index, 0 for images and 1 for videos.
            quickAlbumAdapter = new quick_AlbumAdapter(context, this);
            recyclerView.setAdapter(quickAlbumAdapter);

            if (position == 0) {
                quickAlbumAdapter.update(images, 0);
                // An empty list leaves the grid empty and shows a text message in its place.
                if (images.length == 0){
                    tvMes.setText("No Image");
                }
            } else if (position == 1) {
                quickAlbumAdapter.update(videos, 1);
                if (videos.length == 0){
                    tvMes.setText("No Video");
                }
            }
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as the key, so comparing identity is
            // enough.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public void clickItemImage(int position, String path) {
            // Opens the slideshow dialog with only the tapped index in its arguments bundle.
            quick_SlideshowDialogFragment quickSlideshowDialogFragment = quick_SlideshowDialogFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            quickSlideshowDialogFragment.setArguments(bundle);
            quickSlideshowDialogFragment.show(getFragmentManager(), "slide show");
        }

        @Override
        public void clickItemVideo(int position, String path) {
            // Matches on the file name, not the full path. For /storage/InstaSave/abc.mp4, pathCut
            // is "abc.mp4". The first item whose pathImage contains it is played, and the loop
            // stops there.
            String pathCut = path.substring(path.lastIndexOf("/")+1);
            for (int i=0; i<listItemSave.size(); i++){
                ItemSave itemSave = listItemSave.get(i);
                if (itemSave.getPathImage().contains(pathCut)){
                    Intent intent = new Intent(quick_AlbumActivity.this, quick_PlayVideoActivity.class);
                    intent.putExtra("type_video", quick_Common.TYPE_PATH);
                    intent.putExtra("id", itemSave.getId());
                    intent.putExtra("profile_pic_url", itemSave.getProfilePicUrl());
                    intent.putExtra("user_name", itemSave.getUserName());
                    intent.putExtra("link_share", itemSave.getLinkShare());
                    intent.putExtra("link_image", itemSave.getLinkImage());
                    intent.putExtra("link_video", itemSave.getLinkVideo());
                    intent.putExtra("path_image", itemSave.getPathImage());
                    intent.putExtra("time", itemSave.getTime());
                    intent.putExtra("position", position);
                    startActivity(intent);
                    break;
                }
            }
        }
    }

    /**
     * Returns the absolute paths in the InstaSave folder that contain ".jpg", creating the folder
     * if it is missing. If storage is not mounted, it shows a toast and returns the empty array it
     * started with.
     */
    public String[] getImageInFolder(Context context) {
        String FilePathStrings[] = {};
        File file = null;
        if ( !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
            Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        } else {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            file = new File(root + "/InstaSave");
            if ( !file.exists() ) {
                file.mkdirs();
            }
        }
        if (file != null && file.isDirectory()) {
            File[] listFile = file.listFiles();
            // The array is sized for every entry and trimmed to count afterwards. For example, 5
            // entries with 3 matching files give a 5-slot array cut down to 3.
            FilePathStrings = new String[listFile.length];
            int count = 0;

            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].getAbsolutePath().contains(".jpg")) {
                    FilePathStrings[count++] = listFile[i].getAbsolutePath();
                }
            }
            FilePathStrings = Arrays.copyOf(FilePathStrings, count);
        }
        return FilePathStrings;
    }

    /**
     * Performs the same scan as getImageInFolder but keeps paths that contain ".mp4".
     */
    public String[] getVideoInFolder(Context context) {
        String FilePathStrings[] = {};
        File file = null;
        if ( !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
            Toast.makeText(this, "Error! No SDCARD Found!", Toast.LENGTH_LONG).show();
        } else {
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();
            file = new File(root + "/InstaSave");
            if ( !file.exists() ) {
                file.mkdirs();
            }
        }

        if (file != null && file.isDirectory()) {
            File[] listFile = file.listFiles();
            FilePathStrings = new String[listFile.length];
            int count = 0;
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].getAbsolutePath().contains(".mp4")) {
                    FilePathStrings[count++] = listFile[i].getAbsolutePath();
                }
            }
            FilePathStrings = Arrays.copyOf(FilePathStrings, count);
        }
        return FilePathStrings;
    }

    /**
     * Rescans the videos, then sets the adapter again so the pager rebuilds its pages from the new
     * array. The tab titles are reapplied because the linked TabLayout recreates its tabs when the
     * adapter changes. The pager then moves back to the video tab.
     */
    class BroadCastDeleteVideo extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String[] videos = getVideoInFolder(quick_AlbumActivity.this);
            pagerAdapter.updateVideo(videos);
            viewPager.setAdapter(pagerAdapter);
            setupTabLayout();
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Works like the video receiver but for images. No setCurrentItem call follows here.
     */
    class BroadCastDeleteImage extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String[] images = getImageInFolder(quick_AlbumActivity.this);
            pagerAdapter.updateImage(images);
            viewPager.setAdapter(pagerAdapter);
            setupTabLayout();
        }
    }
}
