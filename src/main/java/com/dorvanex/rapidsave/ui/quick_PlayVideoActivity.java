/*
 * Plays one saved post's video and offers back, share, save and delete actions for it. onCreate
 * rebuilds an ItemSave from the intent extras and binds the views and the shared Realm list. It
 * then plays the local file when the stored path names an existing file, or streams the remote
 * link otherwise, hiding whichever of save or delete does not apply. Saving a video hands the
 * download to quick_Downloader and waits for a broadcast carrying the file path, which the
 * savePathVideo receiver writes into the Realm item at the passed position. The isWaitingPathVideo
 * flag records whether that receiver is still registered.
 */
package com.dorvanex.rapidsave.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dorvanex.rapidsave.R;
import com.dorvanex.rapidsave.model.ItemSave;
import com.dorvanex.rapidsave.quick_app.ConnectivityReceiver;
import com.dorvanex.rapidsave.quick_realm.RealmController;
import com.dorvanex.rapidsave.quick_utils.quick_Downloader;
import com.dorvanex.rapidsave.quick_utils.quick_MethodUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;

public class quick_PlayVideoActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imgBack, imgShare, imgSave, imgDelete;
    private MediaController mediaController;
    private ProgressBar progressBar;
    private String id, avatar, username, linkShare, linkImage, linkVideo, path, time;
    private VideoView videoView;
    private ItemSave itemSave;
    /**
     * Index of this item in listItemSave, taken from the "position" extra with -1 as the default;
     * both save paths write the new file path at this index.
     */
    private int position;
    private TextView tvTitle;
    private Realm realm;
    private RealmResults<ItemSave> listItemSave;
    /**
     * True from registration in save() until the receiver handles its reply; onDestroy unregisters
     * only while it is true, since unregistering a receiver that is not registered throws.
     */
    private boolean isWaitingPathVideo;
    /**
     * Registered by save() for "broadcast_save_path_video". For this item's download it stores the
     * downloaded file path on the item at position inside a Realm transaction, then unregisters
     * itself; onDestroy unregisters it when the screen closes first.
     */
    BroadcastReceiver savePathVideo = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Downloads are matched by item id, the same id passed to startDownload, so replies
            // for other items are ignored.
            if (!id.equals(intent.getStringExtra("id"))) {
                return;
            }
            String pathVideo = intent.getStringExtra("path_video");
            // Realm allows writes to managed objects only inside a transaction, so the path update
            // is wrapped in begin and commit.
            realm.beginTransaction();
            listItemSave.get(position).setPathImage(pathVideo);
            realm.commitTransaction();
            isWaitingPathVideo = false;
            unregisterReceiver(this);
        }
    };

    private void findViews() {

        imgBack = findViewById(R.id.imgBack);
        tvTitle = findViewById(R.id.tvTitle);
        imgShare = findViewById(R.id.imgShare);
        imgDelete = findViewById(R.id.imgDelete);
        imgSave = findViewById(R.id.imgSave);
        videoView = findViewById(R.id.videoView);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        // MULTIPLY with white keeps the spinner's own colours; it stays visible until the video is
        // prepared.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // realm controller
        realm = RealmController.with(this).getRealm();
        // Results over every saved item; written to by index when a downloaded or saved path comes
        // back.
        listItemSave = RealmController.getInstance().getAllItemSave();

        imgBack.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        imgSave.setOnClickListener(this);
        imgDelete.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);

        id = getIntent().getStringExtra("id");
        avatar = getIntent().getStringExtra("profile_pic_url");
        username = getIntent().getStringExtra("user_name");
        linkShare = getIntent().getStringExtra("link_share");
        linkImage = getIntent().getStringExtra("link_image");
        linkVideo = getIntent().getStringExtra("link_video");
        path = getIntent().getStringExtra("path_image");
        time = getIntent().getStringExtra("time");
        position = getIntent().getIntExtra("position", -1);

        // The item is rebuilt from extras rather than read from Realm, so share and save act on
        // the values passed in by the opening screen.
        itemSave = new ItemSave(id, avatar, username, linkShare, linkImage, linkVideo, path, time);

        findViews();
        mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        Uri video;
        // A non-empty path that names an existing file plays locally and hides save; an empty
        // path, or one whose file is gone, streams linkVideo and hides delete.
        if (!path.equals("")) {
            File file = new File(path);
            if (file.exists()){
                imgSave.setVisibility(View.GONE);
                video = Uri.parse(path);
            }else {
                imgDelete.setVisibility(View.GONE);
                video = Uri.parse(linkVideo);
            }
        } else {
            imgDelete.setVisibility(View.GONE);
            video = Uri.parse(linkVideo);
        }

        videoView.setMediaController(mediaController);
        videoView.setVideoURI(video);
        // Playback starts automatically once the player is prepared, which is also when the
        // loading spinner is hidden.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                videoView.start();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver only if the download reply has not yet arrived and unregistered it
        // already.
        if (isWaitingPathVideo) {
            unregisterReceiver(savePathVideo);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            finish();
        } else if (v == imgShare) {
            share(this, itemSave, position);
        } else if (v == imgSave) {
            save(this, itemSave, position);
        } else if (v == imgDelete) {
            // Nothing happens when the file is already missing; otherwise the file is removed,
            // other screens are told through the "delete_video" broadcast, and this screen closes.
            File file = new File(path);
            if (file.exists()) {
                file.delete();
                Toast.makeText(this, "Done", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent("delete_video");
                sendBroadcast(intent);
                finish();
            }
        }
    }

    /**
     * Needs a connection; a video link goes through the downloader and the path arrives later by
     * broadcast, while an image is fetched with Glide and saved here.
     */
    private void save(Context context, ItemSave itemSave, int position) {
        if (ConnectivityReceiver.isConnected()) {
            if (!TextUtils.isEmpty(itemSave.getLinkVideo())) {
                quick_Downloader quickDownloader = new quick_Downloader(context);
                quickDownloader.startDownload(itemSave.getLinkVideo(), itemSave.getId());
                // The receiver is registered right after the download starts, and the flag set, so
                // onDestroy knows it must be released.
                registerReceiver(savePathVideo, new IntentFilter("broadcast_save_path_video"));
                isWaitingPathVideo = true;
            } else {
                // The bitmap arrives asynchronously; it is written to storage under the item id
                // and the returned path is stored on the Realm item at position.
                Glide.with(this).load(itemSave.getLinkImage()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        String path = quick_MethodUtils.saveImage(context, resource, itemSave.getId());
                        realm.beginTransaction();
                        listItemSave.get(position).setPathImage(path);
                        realm.commitTransaction();
                    }
                });
            }
        } else {
            Toast.makeText(this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Picks the first available source: the video link, then a local image file decoded to a
     * bitmap, then the remote image loaded with Glide; all of these need a connection.
     */
    private void share(Context context, ItemSave itemSave, int position) {
        if (ConnectivityReceiver.isConnected()) {
            if (!TextUtils.isEmpty(itemSave.getLinkVideo())) {
                quick_MethodUtils.shareVideo(context, itemSave.getLinkVideo());
            } else if (!TextUtils.isEmpty(itemSave.getPathImage())) {
                Bitmap bitmap = BitmapFactory.decodeFile(itemSave.getPathImage());
                quick_MethodUtils.shareImage(context, bitmap);
            } else {
                Glide.with(this).load(itemSave.getLinkImage()).asBitmap().into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        quick_MethodUtils.shareImage(context, resource);
                    }
                });
            }
        } else {
            Toast.makeText(this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
}
