/*
 * Keeps rewarded video ads from the mediation SDK and passes their lifecycle to the Lua side as
 * JSON events. Every public entry point takes a JSON string holding AdId, pid, scene and ruleId.
 * preLoadAd loads an ad in the background and, once it arrives, stores it in queue under those
 * four values. addPreLoadRewardAdView shows the first queued ad whose scene matches, or else falls
 * back to loadAd, which loads and shows at once. Events go out through reportToLua as
 * ADRewardCallback and through reportPreloadAdStatusToLua as ADRewardPreloadStatus. The pid, AdId,
 * scene and ruleId fields are shared by loadAd, addPreLoadRewardAdView and their show listeners,
 * so each event carries the values of the last call that set them.
 */
package com.ixlebex.ad;

import android.util.Log;

import com.lanveria.chinesechess.mi.Game;
import com.lanveria.entity.core.HandMachine;
import com.xiaomi.ad.mediation.MMAdConfig;
import com.xiaomi.ad.mediation.MMAdError;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdReward;
import com.xiaomi.ad.mediation.rewardvideoad.MMAdRewardVideo;
import com.xiaomi.ad.mediation.rewardvideoad.MMRewardVideoAd;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * The usual access is the one shared instance from getADInstance, but the constructor is public,
 * and a second instance would start with its own empty queue.
 */
public class ADRewardManager {
    private static final String TAG = "ADRewardManager";
    /**
     * Created lazily by getADInstance and cleared by releaseADInstance; after a release, the next
     * get builds a new manager whose queue is empty, so ads preloaded earlier are no longer found.
     */
    private static ADRewardManager instance;
    /**
     * Keys of the ad being loaded or shown now. loadAd and addPreLoadRewardAdView write them, and
     * their listeners read them when each callback fires, not when the listener is built.
     */
    private String pid;
    private String AdId;
    private String scene;
    private String ruleId;
    /**
     * Preloaded ads in the order their loads finished. addQueue appends an entry on a successful
     * load, and only addPreLoadRewardAdView removes one, when it shows it. Two preLoadAd calls
     * with the same keys that both start before either load completes both pass the cached check,
     * so two entries can end up here.
     */
    LinkedList<PreloadRewardData> queue = new LinkedList<>();

    public ADRewardManager() {
    }

    public static ADRewardManager getADInstance() {
        if (instance == null) {
            instance = new ADRewardManager();
        }
        return instance;
    }

    public static void releaseADInstance() {
        instance = null;
    }

    //判断是否预加载了广告
    public boolean hasPreloadRewardAd(String jsonStr) {
        // Missing keys read as empty strings, and input that does not parse as JSON lands in the
        // empty catch, so the result is false. A match needs all four keys equal and a non-null
        // ad. Only a match reports "true" to Lua; a miss reports nothing.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String AdId = jsonObject.optString("AdId", "");
            String pid = jsonObject.optString("pid", "");
            String scene = jsonObject.optString("scene", "");
            String ruleId = jsonObject.optString("ruleId", "");

            for (int i = 0; i < queue.size(); i++) {
                PreloadRewardData rewardData = queue.get(i);
                //判断是否有预加载的Ad
                if (scene.equals(rewardData.getScene()) &&
                        AdId.equals(rewardData.getAdId()) && pid.equals(rewardData.getPid())
                        && ruleId.equals(rewardData.getRuleId())
                        && rewardData.getPreLoadRewardAd() != null) {
                    Log.d(TAG, "has preload AdId =" + AdId + " scene=" + scene + " pid=" + pid  + " ruleId=" + ruleId);
                    reportPreloadAdStatusToLua("true");
                    return true;
                }

            }
            Log.d(TAG, "no preload AdId =" + AdId + " scene=" + scene + " pid=" + pid  + " ruleId=" + ruleId);
        } catch (Exception e) {

        }
        return false;
    }

    //预加载广告
    public void preLoadAd(String jsonStr) {
        //已经缓存 return
        if (hasPreloadRewardAd(jsonStr)) {
            // An entry with the same four keys is already queued, so no second load is started.
            Log.i(TAG, "hasPreloadRewardAd:" + true);
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String AdId = jsonObject.optString("AdId", "");
            final String pid = jsonObject.optString("pid", "");
            final String scene = jsonObject.optString("scene", "");
            final String ruleId = jsonObject.optString("ruleId", "");
            // An empty or missing AdId skips the load without sending any event to Lua.
            if (!AdId.equals("")) {
                // The listener captures these local values, not the shared fields, so each preload
                // reports and queues under the keys it was requested with, even if other calls run
                // before its load completes.
                MMAdRewardVideo.RewardVideoAdListener mRewardVideoListener = new MMAdRewardVideo.RewardVideoAdListener() {
                    @Override
                    public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                        if (null != mmRewardVideoAd) {
                            reportToLua(pid, AdId, scene, ruleId, "onRewardVideoAdLoaded");
                            addQueue(mmRewardVideoAd, pid, AdId, scene, ruleId);
                            // Sent after addQueue, so by the time Lua hears of the ad it can
                            // already be found in queue.
                            reportPreloadAdStatusToLua("true");
                        } else {
                            Log.d(TAG, "onAdFailed mAdRewardVideo == null");
                            reportToLua(pid, AdId, scene, ruleId, "onAdFailed");
                        }
                    }

                    @Override
                    public void onRewardVideoAdLoadError(MMAdError mmAdError) {
                        // A load error only reports the event and queues nothing, so a later
                        // addPreLoadRewardAdView for this scene falls through to loadAd.
                        reportToLua(pid, AdId, scene, ruleId, "AdRewardFailedCommonEvent");
                    }
                };
                MMAdRewardVideo mAdRewardVideo = new MMAdRewardVideo(Game.mActivity.getApplication(), AdId);
                mAdRewardVideo.onCreate();
                MMAdConfig build = new MMAdConfig();
                build.supportDeeplink = true;///是否跳转应用商店下载页面
                build.imageHeight = 1920;
                build.imageWidth = 1080;
                build.viewWidth = 1080;
                build.viewHeight = 1920;
                build.rewardCount = 1;
                build.rewardName = "";
                build.userId = "";
                build.setRewardVideoActivity(Game.mActivity);/// 设置展示广告的Activity
                mAdRewardVideo.load(build, mRewardVideoListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //将预加载的广告放入队列
    private void addQueue(MMRewardVideoAd preLoadRewardAd, String pid, String AdId, String scene, String ruleId) {
        if (preLoadRewardAd == null) {
            Log.d(TAG, "preLoadRewardAd == null");
            return;
        }

        Log.d(TAG, "add preLoadRewardAd AdId=" + AdId + " scene=" + scene);
        PreloadRewardData rewardData = new PreloadRewardData(scene, pid, AdId, ruleId, preLoadRewardAd);
        // Appended at the end while addPreLoadRewardAdView scans from the front, so among ads for
        // one scene the one that finished loading first is shown first.
        queue.add(rewardData);

    }

    //直接加载显示广告
    public void loadAd(String jsonStr) {
        // Unlike preLoadAd, this writes the parsed values into the shared fields. If parsing
        // throws, the catch only prints the trace, and the check below runs on whatever the fields
        // held before.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            AdId = jsonObject.optString("AdId", "");
            pid = jsonObject.optString("pid", "");
            scene = jsonObject.optString("scene", "");
            ruleId = jsonObject.optString("ruleId", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An empty AdId ends the call here without reporting anything to Lua.
        if (!AdId.equals("")) {
            MMAdRewardVideo.RewardVideoAdListener mRewardVideoListener = new MMAdRewardVideo.RewardVideoAdListener() {
                @Override
                public void onRewardVideoAdLoaded(MMRewardVideoAd mmRewardVideoAd) {
                    // Sent before the null check, so when the ad delivered is null, Lua receives
                    // onRewardVideoAdLoaded followed by onAdFailed.
                    reportToLua(pid, AdId, scene, ruleId, "onRewardVideoAdLoaded");
                    if (null != mmRewardVideoAd) {
                        // The interaction listener is set before showAd, so the shown, click,
                        // error, close and reward callbacks of this display all reach Lua. The
                        // video-complete and skipped callbacks send nothing.
                        mmRewardVideoAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {

                            //广告展示
                            @Override
                            public void onAdShown(MMRewardVideoAd ad) {
                                reportToLua(pid, AdId, scene, ruleId, "AdRewardShowCommonEvent");
                            }

                            //广告点击
                            @Override
                            public void onAdClicked(MMRewardVideoAd ad) {
                                reportToLua(pid, AdId, scene, ruleId, "AdRewardClickCommonEvent");
                            }

                            //广告展示错误
                            @Override
                            public void onAdError(MMRewardVideoAd ad, MMAdError mmAdError) {
                                reportToLua(pid, AdId, scene, ruleId, "AdRewardFailedCommonEvent");
                            }

                            //广告完成视频播放页面
                            @Override
                            public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {
                            }

                            //视频跳过
                            @Override
                            public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {
                            }


                            //广告关闭
                            @Override
                            public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                                reportToLua(pid, AdId, scene, ruleId, "AdRewardCloseCommonEvent");
                            }

                            //广告激励
                            @Override
                            public void onAdReward(MMRewardVideoAd ad, MMAdReward mmAdReward) {
                                // Lua gets AdRewardCommonEvent when onAdReward fires, as a
                                // separate event from AdRewardCloseCommonEvent, which is sent on
                                // close.
                                reportToLua(pid, AdId, scene, ruleId, "AdRewardCommonEvent");
                            }
                        });
                        mmRewardVideoAd.showAd(Game.mActivity);
                    } else {
                        Log.d(TAG, "onAdFailed mAdRewardVideo == null");
                        reportToLua(pid, AdId, scene, ruleId, "onAdFailed");
                    }
                }

                @Override
                public void onRewardVideoAdLoadError(MMAdError mmAdError) {
                    reportToLua(pid, AdId, scene, ruleId, "AdRewardFailedCommonEvent");
                }
            };
            MMAdRewardVideo mAdRewardVideo = new MMAdRewardVideo(Game.mActivity.getApplication(), AdId);
            mAdRewardVideo.onCreate();
            MMAdConfig build = new MMAdConfig();
            build.supportDeeplink = true;///是否跳转应用商店下载页面
            build.imageHeight = 1920;
            build.imageWidth = 1080;
            build.viewWidth = 1080;
            build.viewHeight = 1920;
            build.rewardCount = 1;
            build.rewardName = "";
            build.userId = "";
            build.setRewardVideoActivity(Game.mActivity);/// 设置展示广告的Activity
            mAdRewardVideo.load(build, mRewardVideoListener);
        }
    }

    //展示预加载的广告
    public void addPreLoadRewardAdView(String json) {
        // Matches on scene alone, whereas hasPreloadRewardAd needs all four keys. Example: queue
        // holds one ad with scene "s" and AdId "a". A request {"scene":"s","AdId":"b"} shows that
        // ad and reports its events under AdId "a".
        try {
            JSONObject jsonObject = new JSONObject(json);
            String reqScene = jsonObject.optString("scene", "");
            Log.d(TAG, "queue.size() = " + queue.size());
            boolean hasPreloadAd = false;
            for (int i = 0; i < queue.size(); i++) {
                PreloadRewardData rewardData = queue.get(i);
                if (rewardData == null) {
                    Log.d(TAG, "preloadRewardData == null");
                    continue;
                }
                if (reqScene.equals(rewardData.getScene())) {
                    MMRewardVideoAd preLoadRewardAd = rewardData.getPreLoadRewardAd();
                    //赋值scene、AdId、pid、ruleId
                    scene = rewardData.getScene();
                    AdId = rewardData.getAdId();
                    pid = rewardData.getPid();
                    ruleId = rewardData.getRuleId();

                    if (preLoadRewardAd != null) {
                        hasPreloadAd = true;
                        Log.d(TAG, "show preload ad scene=" + scene + " AdId=" + AdId);

                        preLoadRewardAd.setInteractionListener(new MMRewardVideoAd.RewardVideoAdInteractionListener() {

                            // 广告激励
                            @Override
                            public void onAdReward(MMRewardVideoAd ad, MMAdReward mmAdReward) {
                                reportToLua(pid, AdId, scene, ruleId, "AdRewardCommonEvent");
                            }

                            //广告展示
                            @Override
                            public void onAdShown(MMRewardVideoAd ad) {
                                reportToLua(pid, AdId, scene, ruleId, "AdRewardShowCommonEvent");
                            }

                            //广告展示错误
                            @Override
                            public void onAdError(MMRewardVideoAd ad, MMAdError mmAdError) {
                                reportToLua(pid, AdId, scene, ruleId, "AdRewardFailedCommonEvent");
                            }

                            //广告点击
                            @Override
                            public void onAdClicked(MMRewardVideoAd ad) {
                                reportToLua(pid, AdId, scene, ruleId, "AdRewardClickCommonEvent");
                            }

                            //广告关闭
                            @Override
                            public void onAdClosed(MMRewardVideoAd mmRewardVideoAd) {
                                reportToLua(pid, AdId, scene, ruleId, "AdRewardCloseCommonEvent");

                            }

                            //广告完成视频播放页面
                            @Override
                            public void onAdVideoComplete(MMRewardVideoAd mmRewardVideoAd) {

                            }

                            //视频跳过
                            @Override
                            public void onAdVideoSkipped(MMRewardVideoAd mmRewardVideoAd) {

                            }
                        });

                        //展示预加载的广告
                        preLoadRewardAd.showAd(Game.mActivity);
                        // Removed after showAd so each preloaded ad is shown only once. The break
                        // right after ends the index loop, so the shift in the list caused by the
                        // removal is never iterated over.
                        queue.remove(rewardData);
                        break;
                    }
                }
            }
            // No queued ad matched the scene, so the same JSON goes to loadAd, which loads and
            // shows directly and overwrites the shared fields again.
            if (!hasPreloadAd) {
                Log.d(TAG, "hasPreloadAd = " + hasPreloadAd);
                loadAd(json);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //上报预加载信息
    public void reportPreloadAdStatusToLua(String hasPreLoadAd) {
        // The object is created here but filled inside the Runnable handed to runOnLuaThread,
        // which sends {"hasPreload": value} as event ADRewardPreloadStatus. A failure in put or in
        // the call is only printed.
        JSONObject json = new JSONObject();
        Game.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                try {
                    json.put("hasPreload", hasPreLoadAd);
                    HandMachine.getHandMachine().luaCallEvent("ADRewardPreloadStatus", json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //上报数据
    public void reportToLua(String pid, String AdId, String scene, String ruleId, String event) {
        // Packs the five values into one JSON object and sends it as ADRewardCallback inside the
        // Runnable passed to runOnLuaThread. The arguments are captured at call time, so later
        // changes to the shared fields do not alter an event that has already been posted.
        JSONObject json = new JSONObject();
        Game.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() {
                try {
                    json.put("pid", pid);
                    json.put("AdId", AdId);
                    json.put("scene", scene);
                    json.put("ruleId", ruleId);
                    json.put("event", event);
                    HandMachine.getHandMachine().luaCallEvent("ADRewardCallback", json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Inner, non-static holder for one preloaded ad and the four request keys it was loaded with.
     * queue stores these, and both lookups compare their keys through the getters.
     */
    public class PreloadRewardData {
        private String scene;
        private String pid;
        private String AdId;
        private String ruleId;
        private MMRewardVideoAd mPreLoadMiMoVideoAd;

        public PreloadRewardData(String scene, String pid, String AdId, String ruleId, MMRewardVideoAd preLoadViewAd) {
            this.scene = scene;
            this.pid = pid;
            this.AdId = AdId;
            this.ruleId = ruleId;
            mPreLoadMiMoVideoAd = preLoadViewAd;
        }

        public String getScene() {
            return scene;
        }

        public void setScene(String scene) {
            this.scene = scene;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getAdId() {
            return AdId;
        }

        public void setAdId(String AdId) {
            this.AdId = AdId;
        }

        public String getRuleId() {
            return ruleId;
        }

        public void setRuleId(String ruleId) {
            this.ruleId = ruleId;
        }

        public MMRewardVideoAd getPreLoadRewardAd() {
            return mPreLoadMiMoVideoAd;
        }

        public void setPreLoadRewardAd(MMRewardVideoAd preLoadRewardAd) {
            mPreLoadMiMoVideoAd = preLoadRewardAd;
        }
    }
}
