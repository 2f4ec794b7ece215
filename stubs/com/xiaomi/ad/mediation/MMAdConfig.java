/*
 * Stand-in for the ad mediation SDK's request settings (the ad service is outside this project).
 */
package com.xiaomi.ad.mediation;

import android.app.Activity;

public class MMAdConfig {
    public boolean supportDeeplink;
    public int imageHeight;
    public int imageWidth;
    public int viewWidth;
    public int viewHeight;
    public int rewardCount;
    public String rewardName;
    public String userId;

    public void setRewardVideoActivity(Activity activity) {
        // The stand-in shows its ads through the activity given to showAd.
    }
}
