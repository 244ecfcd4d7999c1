/*
 * Wraps one AppLovin MAX rewarded video ad unit as an ad object driven by ULAdvManager. Setup runs
 * once, only after the game activity exists and the init state is true. It creates the ad for the
 * unit id in getArg(), attaches the listeners and starts a preload. showAdv checks the init and
 * load state before showing. The listener callbacks report load, display, click, reward and close
 * events back to ULAdvManager, and closing or a display failure starts a new preload. The clicked
 * and completed flags are reset by each showAdv and read by the callbacks. onJsonAPI also forwards
 * some "/c/postMegadata" video point messages to EmbedSDK.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.notaurusx.NoTaurusXHelper;
import cn.norrovia.utils.ULTool;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import we.studio.embed.EmbedSDK;

public class ULAdvModooplayUnionVideo extends ULAdvObjectBase {
    private static final String TAG = "ULAdvModooplayUnionVideo";
    /**
     * Created in initAdv and null before that, so loadAdv and the ready check in showAdv assume
     * initialization has already run.
     */
    private MaxRewardedAd mMaxRewardedAd;
    /**
     * Limits the click lifecycle report to one per show, even when MAX reports several clicks;
     * showAdv resets it.
     */
    private boolean clicked = false;
    /**
     * Set only by onUserRewarded and read in onAdHidden to choose between reporting success and
     * failure; showAdv resets it before each show.
     */
    private boolean completed = false;

    public ULAdvModooplayUnionVideo(String arg) {
        // The third argument is the ad key, built from the class name and the unit id; for arg
        // "abc" it is "ULAdvModooplayUnionVideo_abc".
        super(arg, ULAdvManager.typeExp.video.name(), String.format("%s%s%s", ULAdvModooplayUnionVideo.class.getSimpleName(), "_", arg));
    }

    @Override
    protected void initAdv() {
        final Activity gameActivity = NorroViaManager.getGameActivity();
        if (gameActivity == null) return;
        // Both receiveSetVersion and receiveInitState call this method, so it must wait for a true
        // init state and must run only once.
        if (!initState) return;
        if (isInit) return;
        // The flag is set before the ad is created, so a second call made while setup is in
        // progress returns at the previous guard instead of registering listeners twice.
        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(ULAdvModooplayUnionVideo.class.getSimpleName(), "initAdv", getArg()));
        // getArg() is passed as the MAX ad unit id.
        mMaxRewardedAd = MaxRewardedAd.getInstance(getArg(), gameActivity);
        MaxRewardedAdListener adListener = new MaxRewardedAdListener() {

            public void onRewardedVideoStarted(MaxAd ad) {
                ULLog.i(TAG, "onRewardedVideoStarted:" + ad.getNetworkName());
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(ULAdvModooplayUnionVideo.class.getSimpleName(), "initAdv", "onRewardedVideoStarted", getArg()));
                // Sound is paused here and again in onAdDisplayed, so either callback silences the
                // game.
                ULAdvManager.pauseSound();
                statisticVideoPlayStart();
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                ULLog.i(TAG, "onRewardedVideoCompleted:" + ad.getNetworkName());
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(ULAdvModooplayUnionVideo.class.getSimpleName(), "initAdv", "onRewardedVideoCompleted", getArg()));
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                ULLog.i(TAG, "onUserRewarded:" + ad.getNetworkName());
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(ULAdvModooplayUnionVideo.class.getSimpleName(), "initAdv", "onUserRewarded", getArg()));
                // A reward counts as a completed view; onRewardedVideoCompleted alone does not set
                // this flag.
                completed = true;
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                ULLog.i(TAG, "onAdLoaded:" + ad.getNetworkName());
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(ULAdvModooplayUnionVideo.class.getSimpleName(), "initAdv", "onAdLoaded", getArg()));
                // State 1 marks the ad as loaded; showAdv returns early only for states 2 and 3,
                // so state 1 goes on to the isReady check.
                ULAdvModooplayUnionVideo.this.setPreLoadState(1);
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                ULLog.i(TAG, "onAdDisplayed:" + ad.getNetworkName());
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(ULAdvModooplayUnionVideo.class.getSimpleName(), "initAdv", "onAdDisplayed", getArg()));
                ULAdvManager.pauseSound();
                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                // Sent once for every successful display, so listeners can count how many videos
                // have been shown.
                ULEventDispatcher.getInstance().dispatchEventWith("eventOnModooplayAdvVideoCountIncrease", null);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                ULLog.i(TAG, "onAdHidden:" + ad.getNetworkName());
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(ULAdvModooplayUnionVideo.class.getSimpleName(), "initAdv", "onAdHidden", getArg()));
                // Closing before a reward leaves completed false, so the close is reported as a
                // failure with ADV_VIDEO_PLAY_FAIL_MSG; after onUserRewarded it is reported as a
                // success and counted as a completed play.
                if (completed) {
                    ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
                    statisticVideoPlayComplete();
                } else {
                    ULAdvManager.onAdvObjectLifeCycleFail(getAdvKey(), ULAdvManager.ADV_VIDEO_PLAY_FAIL_MSG, getShowData());
                }
                // The success or failure result is reported before the close event, and only then
                // is the next ad preloaded, so the result and the reload both follow the close.
                setOpened(false);
                ULAdvManager.resumeSound();
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
                ULAdvModooplayUnionVideo.this.preLoadAdv();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                ULLog.i(TAG, "onAdClicked:" + ad.getNetworkName());
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(ULAdvModooplayUnionVideo.class.getSimpleName(), "initAdv", "onAdClicked", getArg()));
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                String msg = ULAdvModooplayUnion.getErrorMessage(error);
                ULLog.e(TAG, "onAdLoadFailed:" + msg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(ULAdvModooplayUnionVideo.class.getSimpleName(), "initAdv", "onAdLoadFailed", getArg(), msg));
                // Stored so that a later showAdv, finding state 3, can pass this error back to the
                // caller.
                onLoadFailMsg = msg;
                ULAdvModooplayUnionVideo.this.setPreLoadState(3);
                ULAdvManager.addAdvFailCount(getAdvKey());
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(), msg);
                // After a load error the failure is counted and reported first, and then the base
                // class is asked to retry the load.
                ULAdvModooplayUnionVideo.this.reLoadAdv();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                String msg = ULAdvModooplayUnion.getErrorMessage(error);
                ULLog.e(TAG, "onAdDisplayFailed:" + ad.getNetworkName());
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(ULAdvModooplayUnionVideo.class.getSimpleName(), "initAdv", "onAdDisplayFailed", getArg()));
                // A display failure reuses the load-failure message and marks the state as 3, then
                // releases the open flag and skips the current show request before preloading.
                onLoadFailMsg = msg;
                setOpened(false);
                dispatchFailMsgToMc("eventShowModooplayUnionAdvCallBack", msg);
                advSkip(getShowData(), msg);
                ULAdvModooplayUnionVideo.this.setPreLoadState(3);
                ULAdvModooplayUnionVideo.this.preLoadAdv();
            }
        };
        mMaxRewardedAd.setListener(adListener);
        mMaxRewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                ULLog.i(TAG, "onAdRevenuePaid");
                // Each paid impression is reported both through NoTaurusXHelper and through
                // ULAdvModooplayUnion.
                NoTaurusXHelper.send_w_ad_impForMax(gameActivity, ad);
                ULAdvModooplayUnion.reportAdImpression(ad);
            }
        });
        // Starts the first load; the outcome comes back through onAdLoaded or onAdLoadFailed.
        preLoadAdv();
    }

    @Override
    protected void loadAdv() {
        mMaxRewardedAd.loadAd();
    }

    @Override
    protected void receiveSetVersion() {
        // 初始化广告
        this.initAdv();
    }

    @Override
    protected void receiveMainActivityCreate() {
    }

    @Override
    public String getMainClassName() {
        return ULAdvModooplayUnion.class.getSimpleName();
    }

    @Override
    public void closeAdv(JsonValue jsonValue) {
    }

    @Override
    public void showAdv(JsonObject jsonObject) {
        // Every early exit tells the caller through dispatchFailMsgToMc and advSkip, so a show
        // request is never left without an answer.
        if (!isInit) {
            ULLog.e(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            dispatchFailMsgToMc("eventShowModooplayUnionAdvCallBack", "广告对象还未创建，初始化还未完成,无法展示广告");
            this.advSkip(jsonObject, "adv not init");
            return;
        }
        // State 2 is treated as a load still in progress, so the request is skipped without
        // starting another load.
        if (this.preLoadState == 2) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowModooplayUnionAdvCallBack", "adv is loading");
            this.advSkip(jsonObject, "adv is loading");
            return;
        }
        // State 3 means the last load failed; the stored error is reported and a new preload is
        // started so that a later request can succeed.
        if (preLoadState == 3) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowModooplayUnionAdvCallBack", onLoadFailMsg);
            this.advSkip(jsonObject, onLoadFailMsg);
            preLoadAdv();
            return;
        }
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(ULAdvModooplayUnionVideo.class.getSimpleName(), "showAdv", getArg()));
        if (mMaxRewardedAd.isReady()) {
            this.setOpened(true);
            // The show data and flags must be set before showAd, because the listener callbacks
            // read getShowData, clicked and completed.
            this.setShowData(jsonObject);
            clicked = false;
            completed = false;
            mMaxRewardedAd.showAd();
        } else {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            // The state said the ad was loaded but MAX reports it is not ready, so the request is
            // skipped and a reload is started.
            this.setOpened(false);
            dispatchFailMsgToMc("eventShowModooplayUnionAdvCallBack", "广告未加载就绪");
            this.advSkip(jsonObject, "adv not ready");
            this.preLoadAdv();
        }
    }

    @Override
    public void receiveInitState(boolean state) {
        // Stores the flag that initAdv checks; a false value only blocks setup and does not undo
        // an existing ad.
        this.initState = state;
        if (state) initAdv();
    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {

    }

    @Override
    public String onJsonRpcCall(String json) {
        return null;
    }

    @Override
    public String onJsonAPI(String data) {
        // Input that is not valid JSON is dropped with a stack trace; the method returns null in
        // every case.
        JsonObject params = null;
        try {
            params = JsonObject.readFrom(data);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        embedReportAdEvent(params);
        return null;
    }

    private void embedReportAdEvent(JsonObject params) {
        // Expects {"cmd":"/c/postMegadata","data":[name, time, eventName]}; for example data
        // ["videoPointEvent","t","1"] reports a scene show with time "t", and
        // ["videoPointEvent","t","2"] reports a reward click.
        if (!"/c/postMegadata".equals(ULTool.GetJsonVal(params, "cmd", ""))) {
            return;
        }
        JsonArray data = ULTool.GetJsonValArray(params, "data", null);
        // Fewer than three entries, or a missing array, ends the method before any element is
        // read.
        if (data == null || data.size() < 3) return;
        String name;
        try {
            name = data.get(0).asString();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (!name.equals("videoPointEvent")) return;
        String time;
        String eventName;
        // An entry that is not a string makes asString throw, and the event is dropped.
        try {
            time = data.get(1).asString();
            eventName = data.get(2).asString();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // Event names other than "1" and "2" are ignored.
        switch (eventName) {
            case "1": {
                ULLog.i(TAG, "上报视频埋点展示");
                EmbedSDK.reportAdSceneShow(NorroViaManager.getGameActivity(), time);
                break;
            }
            case "2": {
                ULLog.i(TAG, "上报视频埋点点击");
                EmbedSDK.reportAdRewardClick(NorroViaManager.getGameActivity(), time);
                break;
            }
        }
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject jsonObject) {
        return null;
    }
}
