/*
 * Wraps one MAX interstitial ad unit, identified by advId, for the ad manager. initAdv runs only
 * once the game activity exists and the init state is true, arriving through receiveInitState or
 * retried by receiveSetVersion; it creates the MaxInterstitialAd, routes its callbacks into
 * ULAdvManager lifecycle reports and the preload state, and starts preloading. showAdv checks
 * isInit and preLoadState before showing, and each failure path calls advSkip and requests another
 * load. While an ad is displayed, an optional black full-screen backboard can cover the game,
 * controlled by a config flag and by the resume state that onResume and onPause track.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.base.myinterface.ULILifeCycle;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.notaurusx.NoTaurusXHelper;
import cn.norrovia.utils.ULTool;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULAdvModooplayUnionInter extends ULAdvObjectBase implements ULILifeCycle {
    private final static String TAG = "ULAdvModooplayUnionInter";
    /**
     * Set only in initAdv and cleared in onDisposeModule; loadAdv and showAdv dereference it, so
     * they rely on initAdv having run.
     */
    private MaxInterstitialAd mMaxInterstitialAd;

    public ULAdvModooplayUnionInter(String advId){
        // The key is the simple class name, "_" and advId, e.g. advId "abc" gives
        // "ULAdvModooplayUnionInter_abc".
        super(advId,
                ULAdvManager.typeExp.inter.name(),
                String.format("%s%s%s",ULAdvModooplayUnionInter.class.getSimpleName(),"_",advId));
        setStatisticsType(ULAdvManager.oldTypeExp.interstitial.name());
    }

    /**
     * Reset in showAdv before every show, so only the first click of each display is reported to
     * the ad manager.
     */
    private boolean clicked = false;

    @Override
    protected void initAdv() {
        // Three guards: no activity, init state not yet true, or already initialized; each returns
        // without side effects so initAdv can be called repeatedly.
        final Activity gameActivity = NorroViaManager.getGameActivity();
        if(gameActivity == null){
            return;
        }
        if (!initState){
            return;
        }
        if(isInit){
            return;
        }
        // Set before the ad object is built so a second call from receiveInitState or
        // receiveSetVersion cannot create another one.
        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(ULAdvModooplayUnionInter.class.getSimpleName(),"initAdv",getArg()));
        mMaxInterstitialAd = new MaxInterstitialAd(getArg(), gameActivity);
        mMaxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                ULLog.i(TAG, "onAdLoaded:" + ad.getNetworkName());
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(ULAdvModooplayUnionInter.class.getSimpleName(),"initAdv","onAdLoaded",getArg()));
                // State 1 marks a loaded ad; showAdv then relies on isReady rather than on this
                // value.
                setPreLoadState(1);
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                ULLog.i(TAG, "onAdDisplayed:" + ad.getNetworkName());
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(ULAdvModooplayUnionInter.class.getSimpleName(),"initAdv","onAdDisplayed",getArg()));

                ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(),"展示广告成功",getShowData());
                ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(),"展示广告成功",null,getShowData());
                // Sound paused here is resumed in onAdHidden.
                ULAdvManager.pauseSound();

                // Dispatched on every displayed interstitial.
                ULEventDispatcher.getInstance().dispatchEventWith("eventOnModooplayAdvVideoCountIncrease", null);
                addBackboard();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                ULLog.i(TAG, "onAdHidden:" + ad.getNetworkName());
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(ULAdvModooplayUnionInter.class.getSimpleName(),"initAdv","onAdHidden",getArg()));

                // Clears opened, restores sound and reports the close, then preloads the next ad
                // before the backboard fades.
                setOpened(false);
                ULAdvManager.resumeSound();
                ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(),getShowData());

                preLoadAdv();
                hideBackBoard();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                ULLog.i(TAG, "onAdClicked:" + ad.getNetworkName());
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(ULAdvModooplayUnionInter.class.getSimpleName(),"initAdv","onAdClicked",getArg()));
                if (!clicked){
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(),"点击广告",null,getShowData());
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                String errorMsg = ULAdvModooplayUnion.getErrorMessage(error);
                ULLog.e(TAG, "onAdLoadFailed:"+errorMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(ULAdvModooplayUnionInter.class.getSimpleName(),"initAdv","onAdLoadFailed",getArg(),errorMsg));
                // Kept so showAdv can report this message when it later finds state 3.
                onLoadFailMsg = errorMsg;
                setPreLoadState(3);
                ULAdvManager.addAdvFailCount(getAdvKey());
                ULAdvManager.onAdvObjectLifeCycleRequestFailed(getAdvKey(),errorMsg);
                reLoadAdv();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                String errorMsg = ULAdvModooplayUnion.getErrorMessage(error);
                ULLog.e(TAG, "onAdLoadFailed:"+errorMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(ULAdvModooplayUnionInter.class.getSimpleName(),"initAdv","onAdLoadFailed",getArg(),errorMsg));
                onLoadFailMsg = errorMsg;
                advSkip(getShowData(),errorMsg);
                reLoadAdv();
            }

        });
        mMaxInterstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                ULLog.i(TAG, "onAdRevenuePaid");
                // Each paid impression goes to NoTaurusXHelper and to the shared reporter, which
                // accumulates per-format totals.
                NoTaurusXHelper.send_w_ad_impForMax(gameActivity, ad);
                ULAdvModooplayUnion.reportAdImpression(ad);
            }
        });
        preLoadAdv();
    }

    @Override
    protected void loadAdv() {
        // Depends on mMaxInterstitialAd having been created by initAdv.
        mMaxInterstitialAd.loadAd();
    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    protected void receiveSetVersion() {
        // The guards in initAdv make this a no-op when init is not ready yet or already done.
        initAdv();
    }

    @Override
    public String getMainClassName() {
        return ULAdvModooplayUnion.class.getSimpleName();
    }

    @Override
    public void showAdv(JsonObject parameters) {
        // Checks run in order: not initialized, still loading (state 2), last load failed (state
        // 3, which also triggers a preload), then isReady on the ad itself.
        if (!isInit) {
            ULLog.e(TAG, "广告对象还未创建，初始化还未完成,无法展示广告");
            dispatchFailMsgToMc("eventShowModooplayUnionAdvCallBack","广告对象还未创建，初始化还未完成,无法展示广告");
            advSkip(parameters,"adv not init");
            return;
        }
        if(preLoadState==2){
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowModooplayUnionAdvCallBack","adv is loading");
            advSkip(parameters,"adv is loading");
            return;
        }
        if(preLoadState==3){
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowModooplayUnionAdvCallBack",onLoadFailMsg);
            advSkip(parameters,onLoadFailMsg);
            preLoadAdv();
            return;
        }
        ULAdvRecord.getInstance().upDateAdvRecord(ULAdvRecord.getInstance().getRecordFormat(ULAdvModooplayUnionInter.class.getSimpleName(),"showAdv",getArg()));
        if (mMaxInterstitialAd.isReady()) {
            // Opened flag and show data are set before showAd so the callbacks pass these
            // parameters to getShowData.
            setOpened(true);
            setShowData(parameters);
            clicked = false;
            mMaxInterstitialAd.showAd();
        }else {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            setOpened(false);
            dispatchFailMsgToMc("eventShowModooplayUnionAdvCallBack","广告未加载就绪");
            advSkip(parameters,"adv not ready");
            preLoadAdv();
        }
    }

    @Override
    public void receiveInitState(boolean state) {
        // Stored even when false; initAdv is attempted only on true.
        initState = state;
        if(initState){
            initAdv();
        }
    }

    @Override
    public void onDisposeModule() {
        if(null != mMaxInterstitialAd){
            mMaxInterstitialAd.destroy();
            mMaxInterstitialAd=null;
        }

        removeBackboard();
    }

    @Override
    public void onInitModule() {

    }

    @Override
    public String onJsonAPI(String input) {
        return null;
    }

    @Override
    public String onJsonRpcCall(String input) {
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject channelInfo) {
        return null;
    }

    private FrameLayout backboard;
    private void addBackboard()  {
        // The config default is 0, so the backboard appears only when
        // "i_sdk_adv_modooplay_union_backboard_enabled" is exactly 1.
        if(ULTool.getMergeJsonConfigInt("i_sdk_adv_modooplay_union_backboard_enabled", 0) != 1){
            return;
        }
        // Skipped while isResumed is true; it stays false until the first onResume and again after
        // each onPause.
        if(isResumed){
            return;
        }
        // Built lazily once as a clickable black full-screen layer added to the activity content,
        // so touches stop at it instead of reaching the game.
        if(backboard == null){
            backboard = new FrameLayout(NorroViaManager.getGameActivity());
            backboard.setBackgroundColor(Color.BLACK);
            backboard.setClickable(true);
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            NorroViaManager.getGameActivity().addContentView(backboard, p);
        }
        backboard.setVisibility(View.VISIBLE);
    }

    private void hideBackBoard() {
        if(backboard == null){
            return;
        }
        // Hidden 500 ms later on the main looper and made invisible rather than removed, so
        // addBackboard can show the same view again.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if(backboard != null){
                    backboard.setVisibility(View.INVISIBLE);
                }
            }
        }, 500);
    }

    /**
     * Detaches the view from its parent; the field keeps its reference.
     */
    private void removeBackboard() {
        if(null != backboard){
            ViewGroup parent = (ViewGroup)backboard.getParent();
            if(null != parent){
                parent.removeView(backboard);
            }
        }
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart() {

    }

    /**
     * Written by onResume and onPause, read only by addBackboard.
     */
    private boolean isResumed;
    @Override
    public void onResume() {
        ULLog.e(TAG, "onResume");
        isResumed = true;
    }

    @Override
    public void onPause() {
        isResumed = false;
    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void closeAdv(JsonValue parameters) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    @Override
    public void onBackPressed() {

    }
}
