/*
 * Shows the saved posts stored in Realm as a list and lets the user save, share, play, open or
 * delete each one. onCreate builds the views, restarts ClipBroadService if the stored
 * "is_service_on" flag is set, and listens for Realm changes so the list and the empty-state
 * layout refresh after every committed write. Images are saved by decoding them with Glide and
 * storing the written file path on the item. Videos go to quick_Downloader, and the
 * "broadcast_save_path_video" receiver later writes their path. onDestroy releases the receiver
 * and the listener that onCreate registered.
 */
package com.dorvanex.rapidsave.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.android.gms.ads.AdView;
import com.haitv.admob.AdmobController;
import com.dorvanex.rapidsave.R;
import com.dorvanex.rapidsave.model.ItemSave;
import com.dorvanex.rapidsave.quick_adapter.quick_ItemSaveAdapter;
import com.dorvanex.rapidsave.quick_app.ConnectivityReceiver;
import com.dorvanex.rapidsave.quick_common.quick_Common;
import com.dorvanex.rapidsave.quick_realm.RealmController;
import com.dorvanex.rapidsave.quick_service.ClipBroadService;
import com.dorvanex.rapidsave.quick_tinyDB.quick_TinyDB;
import com.dorvanex.rapidsave.quick_utils.quick_Downloader;
import com.dorvanex.rapidsave.quick_utils.quick_MethodUtils;

import company.librate.RateDialog;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.File;

/**
 * Serves as its own click listener, row callback and switch listener, so each handler works out
 * which view or item fired it.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener,
        quick_ItemSaveAdapter.onClickListener,CompoundButton.OnCheckedChangeListener {
    private RelativeLayout layoutFirstUse;
    private Typeface typeface;
    private RecyclerView rcvItemSave;
    private quick_ItemSaveAdapter adapter;
    private ImageView  imgInsta, imgSetting;
    private Realm realm;
    private LinearLayout lnlOpenInsta;
    /**
     * A RealmResults query, which Realm keeps up to date. onClick and the receiver index into it
     * directly and see current rows without running the query again.
     */
    private RealmResults<ItemSave> listItemSave;
    private boolean isServiceOn;
    /**
     * True means the guide has already been shown once, because onCreate writes true right after
     * opening it.
     */
    private boolean isFirstUse;
    private TextView tvTitle, tvGuide;
    /**
     * One intent is used for both startService and stopService so both calls target the same
     * ClipBroadService component.
     */
    private Intent intentService;
    private quick_TinyDB quickTinyDB;
    private Switch switchService;
    private RateDialog rateDialog;

    /**
     * Must run first in onCreate: it creates quickTinyDB and intentService, and onCreate reads
     * both right after this call.
     */
    private void findViews() {
        AdmobController.adBanner(findViewById(R.id.ad_view),
                getResources().getString(R.string.app_id),this);
        rateDialog = new RateDialog(this, "", true);
        rcvItemSave = findViewById(R.id.rcvImageSave);
        rcvItemSave.setLayoutManager(new LinearLayoutManager(this));
        // Passing the activity as the adapter's callback routes row taps to clickSave, clickShare,
        // clickPlayVideo, clickDelete and clickGoto.
        adapter = new quick_ItemSaveAdapter(this, this);
        rcvItemSave.setAdapter(adapter);
        imgInsta = findViewById(R.id.imgInsta);
        imgSetting = findViewById(R.id.imgSetting);
        quickTinyDB = new quick_TinyDB(this);
        imgSetting.setOnClickListener(this);
        imgInsta.setOnClickListener(this);
        lnlOpenInsta = findViewById(R.id.lnlOpenInsta);
        switchService = findViewById(R.id.switchServiceFirstUse);
        tvGuide = findViewById(R.id.tvGuide);
        layoutFirstUse = findViewById(R.id.layoutFirstUse);
        lnlOpenInsta.setOnClickListener(this);
        switchService.setOnCheckedChangeListener(this);
        tvGuide.setOnClickListener(this);
        intentService = new Intent(this, ClipBroadService.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViews();
        isServiceOn = quickTinyDB.getBoolean("is_service_on");
        // The service is started only when the saved flag is on and the static clipBroadService
        // field is null, meaning no running instance is recorded.
        if (isServiceOn && ClipBroadService.clipBroadService == null) {
            startService(intentService);
        }
        // This Realm handles every transaction in the activity and is closed in onDestroy.
        realm = RealmController.with(this).getRealm();
        listItemSave = RealmController.getInstance().getAllItemSave();
        adapter.update(listItemSave);
        setFirstUse();
        // Any commit on this Realm fires this listener, including deletes, saved image paths and
        // the video-path receiver. The list and the empty-state view then refresh with no explicit
        // call from those methods.
        realm.addChangeListener(new RealmChangeListener<Realm>() {
            @Override
            public void onChange(Realm realm) {
                adapter.update();
                setFirstUse();
            }
        });
        // Paired with unregisterReceiver in onDestroy. Unregistering a receiver that was never
        // registered throws, so the two calls must stay matched.
        registerReceiver(savePathVideo, new IntentFilter("broadcast_save_path_video"));
        isFirstUse = quickTinyDB.getBoolean("is_first_use");
        // The guide opens only on the launch where the flag is still false. The flag is then
        // written true, so later launches skip the guide.
        if (!isFirstUse){
            Intent intent = new Intent(MainActivity.this, quick_GuideActivity.class);
            startActivity(intent);
            quickTinyDB.putBoolean("is_first_use", true);
        }
    }

    /**
     * With zero saved items the first-use layout shows and the list is hidden. With one or more
     * items it is the other way round.
     */
    private void setFirstUse(){
        if (listItemSave .size() == 0){
            layoutFirstUse.setVisibility(View.VISIBLE);
            rcvItemSave.setVisibility(View.GONE);
        }else {
            layoutFirstUse.setVisibility(View.GONE);
            rcvItemSave.setVisibility(View.VISIBLE);
        }
    }
/**
 * Syncs the switch with whether the service's static instance exists, since the service may have
 * stopped while the activity was in the background. If the checked state changes, setChecked fires
 * onCheckedChanged, which rewrites the stored flag and starts or stops the service.
 */
@Override
protected void onResume() {
    super.onResume();
    if (ClipBroadService.clipBroadService == null){
        switchService.setChecked(false);
    }else {
        switchService.setChecked(true);
    }
}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners are removed before close so no change callback runs against a closed Realm.
        unregisterReceiver(savePathVideo);
        realm.removeAllChangeListeners();
        realm.close();
    }

    @Override
    public void onClick(View v) {
        if (v == imgSetting) {

            Intent intent = new Intent(MainActivity.this, quick_SettingActivity.class);
            int coverFound = 0;

            // Settings receives the path of the first item with an empty video link, a non-empty
            // image path and a file that still exists. For example, with items [video, image whose
            // file is gone, image on disk], the third item's path is sent. If nothing qualifies,
            // coverFound stays 0 and an empty path is sent.
            if (listItemSave.size() > 0) {
                for (int i = 0; i < listItemSave.size(); i++) {
                    if (listItemSave.get(i).getLinkVideo().equals("") &&
                            !listItemSave.get(i).getPathImage().equals("")) {
                        File file = new File(listItemSave.get(i).getPathImage());
                        if (file.exists()) {
                            coverFound = 1;
                            intent.putExtra("path_image", listItemSave.get(i).getPathImage());
                            break;
                        }
                    }
                }
            }
            if (coverFound == 0) {
                intent.putExtra("path_image", "");
            }
            startActivity(intent);
        } else if (v == imgInsta) {
            openInsta();
        } else if (v == lnlOpenInsta) {
            openInsta();
        } else if (v == tvGuide) {
            Intent intent = new Intent(MainActivity.this, quick_GuideActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back opens the rate dialog until RateDialog reports a rating. Only after that does back
        // leave the activity.
        if (!rateDialog.isRate()) {
            rateDialog.show();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Opens the launch intent of com.instagram.android, or shows the dontinstall toast when that
     * package is not installed.
     */
    private void openInsta(){
        Intent intent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
        if(quick_MethodUtils.isPackageInstalled("com.instagram.android",getPackageManager())){
            startActivity(intent);
        }else {
            Toast.makeText(this, getString(R.string.dontinstall), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void clickSave(ItemSave itemSave, int position, ImageView imageView) {
        save(itemSave, position);
    }

    @Override
    public void clickShare(ItemSave itemSave, int position, ImageView imageView) {
        share(itemSave, position);
    }

    @Override
    public void clickPlayVideo(ItemSave itemSave, int position) {
        // The player is opened in TYPE_URL mode, and each item field travels as its own extra.
        // quick_AlbumActivity sends the same keys but uses TYPE_PATH.
        if (ConnectivityReceiver.isConnected()) {
            Intent intent = new Intent(MainActivity.this, quick_PlayVideoActivity.class);
            intent.putExtra("type_video", quick_Common.TYPE_URL);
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
        } else {
            Toast.makeText(this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void clickDelete(ItemSave itemSave, int position) {
        // Deleting is a Realm write, so it needs a transaction. The commit fires the change
        // listener, which refreshes the adapter and the empty-state view.
        realm.beginTransaction();
        itemSave.deleteFromRealm();
        realm.commitTransaction();
    }

    @Override
    public void clickGoto(ItemSave itemSave, int position) {
        // Builds the post URL from the item id. The intent is restricted to the
        // com.instagram.android package so it opens there and not in a browser. Without that
        // package only a toast appears.
        Uri uri = Uri.parse("http://instagram.com/p/" + itemSave.getId());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if(quick_MethodUtils.isPackageInstalled("com.instagram.android",getPackageManager())){
            intent.setPackage("com.instagram.android");
            startActivity(intent);
        } else {
            Toast.makeText(this, getString(R.string.dontinstall), Toast.LENGTH_SHORT).show();
        }
    }

    // Stores each downloaded video's path on the item with the downloaded id.
    BroadcastReceiver savePathVideo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every item whose id equals the broadcast id gets the video path written into its
            // pathImage field. One transaction covers all matches, and its commit refreshes the
            // list through the change listener.
            String pathVideo = intent.getStringExtra("path_video");
            String id = intent.getStringExtra("id");
            realm.beginTransaction();
            for (int i = 0; i < listItemSave.size(); i++) {
                if (listItemSave.get(i).getId().equals(id)) {
                    listItemSave.get(i).setPathImage(pathVideo);
                }
            }
            realm.commitTransaction();
        }
    };

    /**
     * Items with a non-empty video link go to quick_Downloader, which reports the file path
     * through the savePathVideo broadcast. Other items have their image loaded by Glide, written
     * with saveImage, and the returned path stored on the item.
     */
    private void save(final ItemSave itemSave, final int position) {

        if (ConnectivityReceiver.isConnected()) {
            if (!TextUtils.isEmpty(itemSave.getLinkVideo())) {
                quick_Downloader quickDownloader = new quick_Downloader(this);
                quickDownloader.startDownload(itemSave.getLinkVideo(), itemSave.getId());
            } else {
                Glide.with(this)
                        .load(itemSave.getLinkImage())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                String path = quick_MethodUtils.saveImage(MainActivity.this, resource, itemSave.getId());
                                // Glide calls onResourceReady on the main thread, the same thread
                                // that owns this Realm, so the transaction can open here.
                                realm.beginTransaction();
                                itemSave.setPathImage(path);
                                realm.commitTransaction();
                            }
                        });
            }
        } else {
            Toast.makeText(this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shares the video link for video items. For other items it uses the saved image file if that
     * file still exists, and otherwise downloads the image link with Glide. The connection check
     * applies to all three branches, including the local-file one.
     */
    private void share(final ItemSave itemSave, int position) {

        if (ConnectivityReceiver.isConnected()) {
            if (!TextUtils.isEmpty(itemSave.getLinkVideo())) {
                quick_MethodUtils.shareVideo(MainActivity.this, itemSave.getLinkVideo());
            } else if (!TextUtils.isEmpty(itemSave.getPathImage()) && new File(itemSave.getPathImage()).exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(itemSave.getPathImage());
                quick_MethodUtils.shareImage(MainActivity.this, bitmap);
            } else {
                Glide.with(this)
                        .load(itemSave.getLinkImage())
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                quick_MethodUtils.shareImage(MainActivity.this, resource);
                            }
                        });
            }
        } else {
            Toast.makeText(this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The flag is stored first so the next onCreate restores the same choice. Turning the
        // switch on skips startService when an instance already exists. Turning it off calls
        // stopService every time.
        quickTinyDB.putBoolean("is_service_on", isChecked);
        if (isChecked) {
            if (ClipBroadService.clipBroadService == null) {
                startService(intentService);
            }
        } else {
            stopService(intentService);

        }
    }
}
