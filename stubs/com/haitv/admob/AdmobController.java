// Stand-in for the AdMob helper library: the ad service is not rebuilt, so these calls show no ad.
package com.haitv.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdView;

public class AdmobController {

    public static void adBanner(AdView adView, String appId, Activity activity) {
    }

    public static void adFullScreen(String appId, String unitId, Activity activity, int first, int every) {
    }
}
