/*
 * Shows an AppLovin MAX native ad as a bottom banner in a view layer placed over the game
 * activity's content. Setup waits for a game activity and a true init state. It then builds a
 * static root frame, a container for this instance, and a native ad loader whose listener keeps
 * the latest loaded ad and view, records failures, and reports clicks and revenue. showAdv checks
 * the preload state and the stored ad before showTemplates swaps the view into the container on
 * the UI thread. closeAdv empties the container and preloads again, and onDisposeModule destroys
 * the stored ad and the loader.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.adv.ULAdvManager;
import cn.norrovia.base.adv.ULAdvObjectBase;
import cn.norrovia.base.adv.ULAdvRecord;
import cn.norrovia.module.notaurusx.NoTaurusXHelper;
import cn.norrovia.utils.ULTool;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULAdvModooplayUnionTemplatesBanner extends ULAdvObjectBase {
    private static final String TAG = "ULAdvModooplayUnionTemplatesBanner";

    /**
     * 管理广告的根view 增加在contentView之上
     */
    private static FrameLayout bannerRoot;
    /**
     * 嵌入管理广告的容器 会被添加到bannerRoot上
     */
    private FrameLayout bannerContainer;
    /**
     * 是否点击
     */
    private boolean clicked = false;

    /**
     * Latest loaded ad and its rendered view, replaced together in onNativeAdLoaded; showAdv needs
     * both non-null to show anything.
     */
    private MaxAd mMaxAd;
    private MaxNativeAdView mMaxNativeView;
    private MaxNativeAdLoader mMaxNativeAdLoader;

    /**
     * The third argument joins the simple class name and arg with an underscore, so arg "abc"
     * gives "ULAdvModooplayUnionTemplatesBanner_abc".
     */
    public ULAdvModooplayUnionTemplatesBanner(String arg) {
        super(arg, ULAdvManager.typeExp.banner.name(), String.format("%s%s%s", ULAdvModooplayUnionTemplatesBanner.class.getSimpleName(), "_", arg));
    }

    @Override
    protected void initAdv() {
        // If there is no activity or initState is false, isInit stays false, so a later
        // receiveInitState or receiveSetVersion call can still initialize.
        final Activity gameActivity = NorroViaManager.getGameActivity();
        if (gameActivity == null) return;
        if (!initState) return;
        if (isInit) return;
        // isInit is set before any work, so repeated calls never create a second loader or
        // container.
        isInit = true;
        ULAdvRecord.getInstance().upDateAdvRecord(
                ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", getArg())
        );

        // 初始化反复使用的bannerRoot
        if (bannerRoot == null) {
            // bannerRoot is static, so only the first instance to initialize creates it and
            // attaches it, full size, to that activity's content; later instances add their
            // containers to the same root.
            bannerRoot = new FrameLayout(gameActivity);
            RelativeLayout.LayoutParams bannerRootParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            gameActivity.addContentView(bannerRoot, bannerRootParam);
        }

        // getArg() is passed as the MAX ad unit id, and loadAdv uses this loader, so loading
        // before initAdv has run would hit a null loader.
        mMaxNativeAdLoader = new MaxNativeAdLoader(getArg(), gameActivity);
        mMaxNativeAdLoader.setNativeAdListener(new MaxNativeAdListener() {

            @Override
            public void onNativeAdLoaded(final MaxNativeAdView nativeAdView, final MaxAd ad) {
                super.onNativeAdLoaded(nativeAdView, ad);
                ULLog.i(TAG, "onNativeAdLoaded:" + ad.getNetworkName());
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onNativeAdLoaded", getArg())
                );
                // State 1 marks the ad as ready; showAdv only turns requests away for state 2
                // (loading) and 3 (failed).
                setPreLoadState(1);
                ULAdvManager.onAdvObjectLifeCycleRequestSuccess(getAdvKey());

                //防止内存泄露，先把上一个广告销毁
                if (mMaxAd != null) {
                    mMaxNativeAdLoader.destroy(mMaxAd);
                }
                // The new view replaces the old reference without being removed from the
                // container, so a banner already on screen stays until the next show or close.
                mMaxNativeView = nativeAdView;
                mMaxAd = ad;
            }

            @Override
            public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                super.onNativeAdLoadFailed(adUnitId, error);
                String errMsg = ULAdvModooplayUnion.getErrorMessage(error);
                ULLog.e(TAG, "onNativeAdLoadFailed:" + errMsg);
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onNativeAdLoadFailed", getArg(), errMsg)
                );
                // Saved so that showAdv's failed-state branch reports this same message to the
                // caller.
                onLoadFailMsg = errMsg;
                setPreLoadState(3);
                advSkip(getShowData(), errMsg);
                reLoadAdv();
            }

            @Override
            public void onNativeAdClicked(final MaxAd ad) {
                super.onNativeAdClicked(ad);
                ULLog.i(TAG, "onAdClicked:" + ad.getNetworkName());
                ULAdvRecord.getInstance().upDateAdvRecord(
                        ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "onNativeAdClicked", getArg())
                );
                // clicked is reset on every showAdv, so each show reports at most one click.
                if (!clicked) {
                    clicked = true;
                    ULAdvManager.onAdvObjectLifeCycleClick(getAdvKey(), "点击广告", null, getShowData());
                }
            }
        });
        mMaxNativeAdLoader.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(final MaxAd ad) {
                ULLog.i(TAG, "onAdRevenuePaid");
                // Each paid impression is reported both to the NoTaurusX helper and through
                // ULAdvModooplayUnion.
                NoTaurusXHelper.send_w_ad_impForMax(gameActivity, ad);
                ULAdvModooplayUnion.reportAdImpression(ad);
            }
        });

        addContainerToRoot();
        preLoadAdv();
    }

    private void addContainerToRoot() {
        Activity gameActivity = NorroViaManager.getGameActivity();
        bannerContainer = new FrameLayout(gameActivity);
        // Pixel sizes: in portrait the box spans the full width and is 300 high. In landscape its
        // width is ULTool.getScreenHeight, so a value of 1080 gives a 1080x300 box centred at the
        // bottom.
        FrameLayout.LayoutParams bannerParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                300
        );
        if (ULTool.isLandscape(gameActivity)) {
            int screenHeight = ULTool.getScreenHeight(gameActivity);
            bannerParam = new FrameLayout.LayoutParams(
                    screenHeight,
                    300
            );
        }
        bannerParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

        bannerRoot.addView(bannerContainer, bannerParam);
    }

    @Override
    protected void loadAdv() {
        // Each load ends in onNativeAdLoaded or onNativeAdLoadFailed, which set the preload state
        // that showAdv reads.
        mMaxNativeAdLoader.loadAd();
    }

    @Override
    protected void receiveSetVersion() {
        initAdv();
    }

    @Override
    public String getMainClassName() {
        return ULAdvModooplayUnion.class.getSimpleName();
    }

    @Override
    public void showAdv(JsonObject args) {
        // Checks run in order: not initialized, then still loading, then failed, and only the
        // failed case also starts a new preload.
        if (!isInit) {
            ULLog.e(TAG, "sdk初始化失败或未初始化");
            dispatchFailMsgToMc("eventShowModooplayUnionAdvCallBack", "sdk初始化失败或未初始化");
            advSkip(args, "adv not init");
            return;
        }
        if (preLoadState == 2) {// 正在加载
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowModooplayUnionAdvCallBack", "adv is loading");
            advSkip(args, "adv is loading");
            return;
        } else if (preLoadState == 3) { // 加载失败
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            dispatchFailMsgToMc("eventShowModooplayUnionAdvCallBack", onLoadFailMsg);
            advSkip(args, onLoadFailMsg);
            preLoadAdv();
            return;
        }
        // Show data is stored before the ready check, so the failure path below can pass it to
        // advSkip.
        setShowData(args);
        clicked = false;
        ULAdvRecord.getInstance().upDateAdvRecord(
                ULAdvRecord.getInstance().getRecordFormat(TAG, "showAdv", getArg())
        );
        setOpened(true);
        // The ad is not cleared after showing, so without a new load the same view is shown again
        // on the next call.
        if (mMaxAd == null || mMaxNativeView == null) {
            ULLog.e(TAG, "广告未加载就绪,直接跳过当前广告展示");
            setOpened(false);
            dispatchFailMsgToMc("eventShowModooplayUnionAdvCallBack", "广告未加载就绪");
            advSkip(getShowData(), "adv not ready");
            preLoadAdv();
            return;
        }
        showTemplates(mMaxNativeView);
    }

    private void showTemplates(final View nativeAdView) {
        // Runs on the UI thread, where removeBanner clears the previous ad view at once, before
        // the current one is added.
        NorroViaManager.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // removeBanner posts its own runnable; because this code already runs on the UI
                // thread, that runnable runs at once.
                removeBanner();
                // Null only if initAdv never reached addContainerToRoot; then the show and success
                // events are not sent.
                if (bannerContainer != null) {
                    bannerContainer.addView(nativeAdView);
                    ULAdvRecord.getInstance().upDateAdvRecord(
                            ULAdvRecord.getInstance().getRecordFormat(TAG, "initAdv", "showTemplates", getArg())
                    );
                    ULAdvManager.onAdvObjectLifeCycleShow(getAdvKey(), "展示广告成功", getShowData());
                    ULAdvManager.onAdvObjectLifeCycleSuccess(getAdvKey(), "展示广告成功", null, getShowData());
                }
            }
        });
    }

    private void removeBanner() {
        NorroViaManager.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerContainer != null) {
                    // Clears every ad view in the container, leaving the container itself attached
                    // to bannerRoot.
                    bannerContainer.removeAllViews();
                    bannerContainer.removeAllViewsInLayout();
                }
            }
        });
    }

    /**
     * 更新初始化状态
     */
    @Override
    public void receiveInitState(boolean state) {
        // A false state only blocks future initialization; an ad already set up is left as it is.
        this.initState = state;
        if (state) {
            initAdv();
        }
    }

    @Override
    protected void receiveMainActivityCreate() {

    }

    @Override
    public void closeAdv(JsonValue resultCallBackUrl) {
        // Close empties the container, marks the ad not opened, reports the close with status 1 to
        // the callback, and then preloads the next ad.
        ULAdvRecord.getInstance().upDateAdvRecord(
                ULAdvRecord.getInstance().getRecordFormat(TAG, "closeAdv", getArg())
        );
        removeBanner();
        setOpened(false);
        ULAdvManager.onAdvObjectLifeCycleClose(getAdvKey(), getShowData());
        ULAdvManager.responseCloseAdvResult(resultCallBackUrl, 1, "关闭广告");
        preLoadAdv();
    }

    @Override
    public void onInitModule() {

    }

    @Override
    public void onDisposeModule() {
        // The ad is destroyed through the loader before the loader itself; mMaxAd can only be
        // non-null once the loader exists.
        removeBanner();
        if (mMaxAd != null) {
            mMaxNativeAdLoader.destroy(mMaxAd);
            mMaxAd = null;
            mMaxNativeView = null;
        }
        if (mMaxNativeAdLoader != null) {
            mMaxNativeAdLoader.destroy();
        }
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject json) {
        // This module handles no channel info, RPC or JSON API calls, so all three return null.
        return null;
    }

    @Override
    public String onJsonRpcCall(String param) {
        return null;
    }

    @Override
    public String onJsonAPI(String input) {
        return null;
    }
}
