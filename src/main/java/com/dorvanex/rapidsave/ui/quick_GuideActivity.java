/*
 * Shows a five-page swipeable guide with a row of five dot images marking the current page, and
 * closes when the confirm button is pressed. onCreate inflates the layout, then findViews wires
 * the pager adapter, the page-change listener and the button, and the page listener repaints the
 * dots on each selection. The adapter builds every page from one slide layout and picks its
 * picture and text by position. It shows the service switch row only on the first page, and
 * toggling that switch stores the choice under "is_service_on" and starts or stops the clipboard
 * service.
 */
package com.dorvanex.rapidsave.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dorvanex.rapidsave.R;
import com.dorvanex.rapidsave.quick_service.ClipBroadService;
import com.dorvanex.rapidsave.quick_tinyDB.quick_TinyDB;

public class quick_GuideActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView page0, page1, page2, page3, page4;
    /**
     * Indexed by page position in changeColorDots, so its length must stay equal to the adapter's
     * count of 5 or a page would have no dot to mark.
     */
    private ImageView[] dots;
    /**
     * Created at the start of findViews and read by the switch listener inside the adapter, so it
     * must exist before the adapter is attached and pages are built.
     */
    private quick_TinyDB quickTinyDB;
    private ViewPager viewPager;
    private LinearLayout layoutDot;
    private Button btnGotit;
    private MyViewPagerAdapter viewPagerAdapter;

    private void findViews() {
        quickTinyDB = new quick_TinyDB(this);
        viewPager = findViewById(R.id.viewPager);
        layoutDot = findViewById(R.id.layoutDot);
        btnGotit = findViewById(R.id.btnGotit);
        page0 = findViewById(R.id.page0);
        page1 = findViewById(R.id.page1);
        page2 = findViewById(R.id.page2);
        page3 = findViewById(R.id.page3);
        page4 = findViewById(R.id.page4);
        dots = new ImageView[]{page0, page1, page2, page3, page4};

        // set color current dots
        changeColorDots(0);

        // The adapter is attached only after dots is filled and the first dot is marked, so the
        // first page is marked before any page change is reported.
        viewPagerAdapter = new MyViewPagerAdapter(this);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(onPageChangeListener);
        btnGotit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Compared by identity because this activity is the click listener only for this one
        // button.
        if (v == btnGotit) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViews();
    }

    /**
     * Only page selection matters here; scroll progress and scroll state are ignored, so the dots
     * switch at once rather than fading during a swipe.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            changeColorDots(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Gives the dot at currentPage the current-page drawable and every other dot the plain one, so
     * exactly one dot stands out; for example currentPage 2 marks dots[2] and resets dots 0, 1, 3
     * and 4.
     */
    private void changeColorDots(int currentPage) {
        for (int i = 0; i < dots.length; i++) {
            if (i == currentPage) {
                dots[i].setBackgroundResource(R.drawable.ic_dot_current_page);
            } else {
                dots[i].setBackgroundResource(R.drawable.ic_dot);
            }

        }
    }

    /**
     * Inner, not static, class so its switch listener can reach the activity's quickTinyDB,
     * startService and stopService.
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;
        private Context context;

        public MyViewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The inflater is fetched again on each call from the stored context and kept in the
            // field only until the next page is built.
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.slide, container, false);

            ImageView imgGuide = view.findViewById(R.id.imgGuide);
            TextView tvGuide = view.findViewById(R.id.tvGuide);
            Switch swGuide = view.findViewById(R.id.swGuide);
            LinearLayout lnlSW = view.findViewById(R.id.lnlSw);

            // getCount returns 5, so the pager only asks for positions 0 to 4 and one of these
            // branches always applies; position 0 is the only page that shows the switch row.
            if (position == 0) {
                lnlSW.setVisibility(View.VISIBLE);
                imgGuide.setImageResource(R.drawable.guide_0);
                tvGuide.setText(R.string.guide_0);
            } else if (position == 1) {
                lnlSW.setVisibility(View.GONE);
                imgGuide.setImageResource(R.drawable.guide_1);
                tvGuide.setText(R.string.guide_1);
            } else if (position == 2) {
                lnlSW.setVisibility(View.GONE);
                imgGuide.setImageResource(R.drawable.guide_2);
                tvGuide.setText(R.string.guide_2);
            } else if (position == 3) {
                lnlSW.setVisibility(View.GONE);
                imgGuide.setImageResource(R.drawable.guide_3);
                tvGuide.setText(R.string.guide_3);
            } else if (position == 4) {
                lnlSW.setVisibility(View.GONE);
                imgGuide.setImageResource(R.drawable.guide_4);
                tvGuide.setText(R.string.guide_4);
            }

            // The listener is attached on every page even though the switch is visible only on
            // page 0, and each listener builds its own service intent once.
            swGuide.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                Intent intent = new Intent(context, ClipBroadService.class);

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    quickTinyDB.putBoolean("is_service_on", isChecked);
                    if (isChecked) {
                        // The service's static instance is checked so that a running service is
                        // not started a second time; stopping is sent unconditionally.
                        if (ClipBroadService.clipBroadService == null) {
                            startService(intent);
                        }
                    } else {
                        stopService(intent);
                    }
                }
            });

            // The page must be added to the container here and the same view returned, because
            // isViewFromObject matches pages by identity with this return value.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // The key object returned by instantiateItem is the page view itself, so identity is
            // the whole test.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Undoes the addView from instantiateItem when the pager drops a page that is out of
            // range.
            container.removeView(view);
        }
    }
}
