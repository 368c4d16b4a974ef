/*
 * Settings screen showing a cover image, a time-of-day greeting and entries for the album, guide,
 * rating dialog, history clearing and policy page, plus a switch for the clipboard service.
 * onCreate loads the cover from the "path_image" extra, then findViews creates the helpers and
 * attaches the listeners. The switch is then synced with whether the service's static instance
 * exists. The activity is its own click and checked-change listener, and the switch handler stores
 * the state under "is_service_on" and starts or stops the service.
 */
package com.dorvanex.rapidsave.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.haitv.admob.AdmobController;
import com.dorvanex.rapidsave.R;
import com.dorvanex.rapidsave.quick_realm.RealmController;
import com.dorvanex.rapidsave.quick_service.ClipBroadService;
import com.dorvanex.rapidsave.quick_tinyDB.quick_TinyDB;
import com.dorvanex.rapidsave.quick_view.BillabongTextView;

import company.librate.RateDialog;

import io.realm.Realm;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class quick_SettingActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private LinearLayout lnlAlbum, lnlGuide, lnlRate;
    private LinearLayout lnlService;
    private LinearLayout lnlClearHistory, lnlPolicy;
    private Switch switchService;
    private Intent intentService;
    private ImageView imgCover;
    private quick_TinyDB quickTinyDB;
    private RateDialog rateDialog;
    private Realm realm;
    private TextView tvTitle;
    private AppBarLayout appBarLayout;
    private BillabongTextView tvHello;

    private void findViews() {
        // Requests a full-screen ad using the app and unit ids from string resources.
        AdmobController.adFullScreen(getResources().getString(R.string.app_id), getResources().getString(R.string.unit_id_full), this, 2, 4);
        rateDialog = new RateDialog(this, "", false);
        quickTinyDB = new quick_TinyDB(this);
        lnlAlbum = findViewById(R.id.lnlAlbum);
        lnlGuide = findViewById(R.id.lnlGuide);
        lnlRate = findViewById(R.id.lnlRate);
        lnlService = findViewById(R.id.lnlService);
        lnlPolicy = findViewById(R.id.lnlPolicy);
        switchService = findViewById(R.id.switchService);
        lnlClearHistory = findViewById(R.id.lnlClearHistory);
        tvTitle = findViewById(R.id.tvTitle);
        tvHello = findViewById(R.id.tvHello);
        appBarLayout = findViewById(R.id.main_appbar);
        // realm controller
        realm = RealmController.with(this).getRealm();

        // One intent is built here and reused by onCheckedChanged for both starting and stopping
        // the service.
        intentService = new Intent(this, ClipBroadService.class);

        lnlPolicy.setOnClickListener(this);
        lnlGuide.setOnClickListener(this);
        lnlRate.setOnClickListener(this);
        lnlService.setOnClickListener(this);
        lnlClearHistory.setOnClickListener(this);
        lnlAlbum.setOnClickListener(this);
        switchService.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        imgCover = findViewById(R.id.imgCover);
        String path = getIntent().getStringExtra("path_image");
        // An empty path leaves the layout's default cover in place; otherwise the file is decoded
        // straight into the image view.
        if (!path.equals("")) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            imgCover.setImageBitmap(bitmap);
        }

        findViews();

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The title shows once the bar is within 30 px of fully collapsed; with a scroll
                // range of 400, an offset of -375 shows it (375 >= 370) and -360 hides it.
                if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange() - 30) {
                    tvTitle.setVisibility(View.VISIBLE);
                } else {
                    tvTitle.setVisibility(View.GONE);
                }
            }
        });

        // The listener is already attached by findViews, so if this call changes the switch it
        // also runs onCheckedChanged and rewrites the stored flag; with the instance present that
        // handler starts nothing.
        if (ClipBroadService.clipBroadService == null) {
            switchService.setChecked(false);
        } else {
            switchService.setChecked(true);
        }


        setHello();
    }

    /**
     * Picks a greeting from the current local hour, read as two-digit "HH" (00 to 23) and parsed
     * to an int.
     */
    private void setHello() {
        Calendar calendar = Calendar.getInstance();
        DateFormat sdf = new SimpleDateFormat("HH");
        String time = sdf.format(calendar.getTime());

        int hour = Integer.parseInt(time);
        // The four ranges cover every hour with no overlap: 5 to 11 morning, 12 to 17 afternoon,
        // 18 to 21 evening, and 22 to 4 night; for example 17 gives afternoon and 3 gives night.
        if (hour >= 5 && hour < 12) {
            tvHello.setText(R.string.good_morning);
        } else if (hour >= 12 && hour < 18) {
            tvHello.setText(R.string.good_afternoon);
        } else if (hour >= 18 && hour < 22) {
            tvHello.setText(R.string.good_evening);
        } else if (hour >= 22 || hour < 5) {
            tvHello.setText(R.string.have_a_good_night);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == lnlGuide) {
            Intent intent = new Intent(this, quick_GuideActivity.class);
            startActivity(intent);
        } else if (v == lnlRate) {
            rateDialog.show();
        } else if (v == lnlService) {

        } else if (v == lnlClearHistory) {
            // Clears the stored items through the shared RealmController, then confirms with a
            // toast.
            RealmController.getInstance().clearAll();
            Toast.makeText(this, R.string.done, Toast.LENGTH_SHORT).show();
        } else if (v == lnlAlbum) {
            Intent intent = new Intent(this, quick_AlbumActivity.class);
            startActivity(intent);
        } else if (v == lnlPolicy) {
            Uri uri = Uri.parse("https://privacy-policy.example/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        quickTinyDB.putBoolean("is_service_on", isChecked);
        if (isChecked) {
            // Starts the service only when no instance is running, so turning the switch on twice
            // does not start a second copy.
            if (ClipBroadService.clipBroadService == null) {
                startService(intentService);
            }
        } else {
            stopService(intentService);
        }

    }
}
