/*
 * Shows the album activity's image paths full screen in a ViewPager. onCreateView reads the path
 * array from the hosting quick_AlbumActivity, so the dialog must be shown from that activity with
 * a POSITION argument. The adapter builds one ImageView per page and fills it with Glide. The same
 * array serves both the adapter and the delete handler, so page indexes match file paths only
 * while it is unchanged.
 */
package com.dorvanex.rapidsave.ui;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorvanex.rapidsave.R;
import com.dorvanex.rapidsave.quick_common.quick_Common;

import java.io.File;

/**
 * Pages the album's images full screen from the tapped one; Delete removes the shown image and
 * tells the album to reload.
 */
public class quick_SlideshowDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * A snapshot taken when the view is created; the pager's current item indexes straight into
     * it.
     */
    private String[] images;
    private ViewPager viewPager;

    public static quick_SlideshowDialogFragment newInstance() {
        return new quick_SlideshowDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the full-screen, title-less theme in onCreate, before the dialog window is built.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_slideshow, container, false);
        // Casts the host activity, so showing this dialog from any other activity throws
        // ClassCastException.
        images = ((quick_AlbumActivity) getActivity()).getImageInFolder(getActivity());
        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(new SlideAdapter());
        // Needs arguments holding POSITION. false jumps straight to that page without a scroll
        // animation.
        viewPager.setCurrentItem(getArguments().getInt(quick_Common.POSITION), false);
        view.findViewById(R.id.imgDelete).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Deletes the file behind the current page. The boolean result is not checked, so the
        // broadcast and dismiss happen either way.
        new File(images[viewPager.getCurrentItem()]).delete();
        // The album reloads on this action; the dialog closes instead of refreshing its own array.
        getActivity().sendBroadcast(new Intent(quick_Common.DELETE_INTENT_FILTER));
        dismiss();
    }

    /**
     * Pager adapter over the images array, where each page's view serves as its own key object.
     */
    private class SlideAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(getActivity());
            // Loads the file for this page asynchronously into the newly created view.
            Glide.with(getActivity()).load(new File(images[position])).into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Pages are keyed by their ImageView itself, so an identity comparison is enough.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
