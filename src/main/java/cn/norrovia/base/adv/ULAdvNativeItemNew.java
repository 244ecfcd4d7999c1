/*
 * Wraps one native ad payload of type T for on-screen display. render inflates a subclass-chosen
 * layout on the main thread, fills the title, description, image, video, icon, logo, source and
 * button slots from the subclass getters, then passes the view to the customRender and bindData
 * hooks and registers this item with the adapter. show either launches ULAdvNativeInterActivity
 * for interstitials or lays the view over the activity content, and close detaches it and fires
 * onClose. render must finish before show, since show fails while adView is null. Reuse is limited
 * by the click flag and a configured lifetime counted from the first show.
 */
package cn.norrovia.base.adv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroVia;
import cn.norrovia.utils.CPResourceUtil;
import cn.norrovia.utils.ULTool;

import com.bumptech.glide.Glide;
import com.eclipsesource.json.JsonObject;

import java.util.Timer;
import java.util.TimerTask;

public abstract class ULAdvNativeItemNew<T> {
    /**
     * Inflated once by render and kept afterwards; a second render reuses it and only reports
     * success.
     */
    private ViewGroup adView;
    private T nativeData;
    /**
     * Set by show for non-interstitial types, or from outside through setDisplayActivity; the
     * close button finishes it for interstitials.
     */
    private Activity displayActivity;
    /**
     * Stored by render; while it is null every call* helper does nothing.
     */
    private AdListener adListener;
    /**
     * Once set to true, isReusable returns false no matter how young the item is.
     */
    private boolean clicked;
    /**
     * Milliseconds of the first show call; zero means never shown, which isReusable counts as
     * still fresh.
     */
    private long firstUseTime;
    /**
     * render calls register on it without a null check, so it must be set before render runs.
     */
    private ULAdvNativeAdapter adapter;
    /**
     * Kept in a field so that a close-button tap can cancel the splash countdown.
     */
    private Timer splashTimer;

    public void setNativeData(T nativeData) {
        this.nativeData = nativeData;
    }

    public void setAdapter(ULAdvNativeAdapter adapter) {
        this.adapter = adapter;
    }

    public ViewGroup getAdView() {
        return adView;
    }

    public void setDisplayActivity(Activity activity) {
        displayActivity = activity;
    }

    public boolean isReusable() {
        // show clicked ,not be reusable
        if (clicked) {
            return false;
        }
        // checkout off time
        long lifeTime = ULTool.getMergeJsonConfigLong("n_sdk_adv_native_life_time", 30 * 1000);
        long now = System.currentTimeMillis();
        // With the default lifetime of 30000 ms and a first show at t=1000, a check at t=25000
        // gives 24000 and passes, while a check at t=40000 gives 39000 and fails.
        return firstUseTime <= 0 || now - firstUseTime <= lifeTime;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public T getNativeData() {
        return nativeData;
    }

    public int getDefaultSplashLayoutId() {
        return CPResourceUtil.getLayoutId(NorroVia.getApplication(), "ul_native_ad_splash_template");
    }

    public int getDefaultInterLayoutId() {
        return CPResourceUtil.getLayoutId(NorroVia.getApplication(), "ul_native_ad_inter_template");
    }

    public int getDefaultBannerLayoutId() {
        return CPResourceUtil.getLayoutId(NorroVia.getApplication(), "ul_native_ad_banner_template");
    }

    /**
     * Slot ids are looked up by resource name. render treats an id that is not positive as a slot
     * the template lacks and skips it.
     */
    public int getNativeDialogViewId() {
        return CPResourceUtil.getId(NorroVia.getApplication(), "ul_native_dialog");
    }

    public int getMainImageViewId() {
        return CPResourceUtil.getId(NorroVia.getApplication(), "ul_native_ad_main_image");
    }

    public int getVideoViewId() {
        return CPResourceUtil.getId(NorroVia.getApplication(), "ul_native_ad_video");
    }

    public int getCloseButtonViewId() {
        return CPResourceUtil.getId(NorroVia.getApplication(), "ul_native_ad_close");
    }

    public int getIconViewId() {
        return CPResourceUtil.getId(NorroVia.getApplication(), "ul_native_ad_icon");
    }

    public int getTitleViewId() {
        return CPResourceUtil.getId(NorroVia.getApplication(), "ul_native_ad_title");
    }

    public int getDescViewId() {
        return CPResourceUtil.getId(NorroVia.getApplication(), "ul_native_ad_desc");
    }

    public int getAdLogoViewId() {
        return CPResourceUtil.getId(NorroVia.getApplication(), "ul_native_ad_ad_logo");
    }

    public int getAdSourceViewId() {
        return CPResourceUtil.getId(NorroVia.getApplication(), "ul_native_ad_ad_source");
    }

    public int getTargetBtnViewId() {
        return CPResourceUtil.getId(NorroVia.getApplication(), "ul_native_ad_button");
    }

    /**
     * 加载视图
     */
    public void render(Activity activity, AdListener adListener) {
        // The listener is stored before the work is posted, so callbacks from the posted runnable
        // and from later events reach it.
        this.adListener = adListener;
        // All inflation and view changes run on the main thread. render returns at once, and its
        // outcome arrives later through onRenderSuccess or onRenderFail.
        NorroVia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (adView == null) {
                    int layoutId = getLayoutId();
                    // On this failure no view is built and adView stays null, so a later render
                    // tries again.
                    if (layoutId <= 0) {
                        callRenderFail("layout res is not found");
                        return;
                    }
                    // The container only supplies layout params: inflate is called with
                    // attachToRoot false, and show is what attaches the view.
                    ViewGroup adContainer = getContainer();
                    // create adView
                    adView = (ViewGroup) LayoutInflater.from(activity).inflate(layoutId, adContainer, false);

                    // Every payload value is read up front from nativeData before any slot is
                    // touched.
                    String title = getTitle(nativeData);
                    String desc = getDesc(nativeData);
                    String image = getMainImageUrl(nativeData);
                    String video = getVideoUrl(nativeData);
                    String iconImage = getIconImageUrl(nativeData);
                    String targetBtnText = getTargetBtnText(nativeData);
                    String adSource = getAdSource(nativeData);
                    Object adLogo = getAdLogo(nativeData);

                    ULLog.i(getClass().getSimpleName(), "mainImageUrl:" + image);
                    ULLog.i(getClass().getSimpleName(), "iconImageUrl:" + iconImage);

                    //render data
                    final ViewGroup dialog = adView.findViewById(getNativeDialogViewId());
                    // 主视图
                    if (getMainImageViewId() > 0) {
                        // Each slot is filled only if its id is positive and the view exists in
                        // the inflated layout, so a template can omit any slot.
                        ImageView mainImage = adView.findViewById(getMainImageViewId());
                        // An empty main image URL leaves the image view as laid out; unlike the
                        // icon, it is not hidden.
                        if (mainImage != null && !TextUtils.isEmpty(image)) {
                            Glide.with((Context) activity).load(image).into(mainImage);
                        }
                    }
                    // 视频
                    if (getVideoViewId() > 0) {
                        // A non-empty URL is played only when the slot is a VideoView, which is
                        // brought above its siblings and started. A parse or start failure hides
                        // it, and an empty URL hides it too.
                        View v = adView.findViewById(getVideoViewId());
                        if (v != null) {
                            if (!TextUtils.isEmpty(video)) {
                                if (v instanceof VideoView) {
                                    v.bringToFront();
                                    v.setVisibility(View.VISIBLE);
                                    try {
                                        Uri uri = Uri.parse(video);
                                        ((VideoView) v).setVideoURI(uri);
                                        ((VideoView) v).start();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        v.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                v.setVisibility(View.GONE);
                            }
                        }
                    }
                    // 关闭
                    if (getCloseButtonViewId() > 0) {
                        final Button close = adView.findViewById(getCloseButtonViewId());
                        if (close != null) {
                            // 自定义关闭展示时间
                            JsonObject jsonConfig = ULTool.getMergeJsonConfigObject("o_sdk_adv_native_close_delay_show_setting", null);
                            ULLog.i(String.valueOf(jsonConfig));
                            // Splash is excluded because it uses the countdown below. The delay is
                            // looked up by ad type name, and -1 (absent) or 0 leaves the button as
                            // laid out.
                            if (jsonConfig != null && getAdType() != ULAdvManager.typeExp.splash) {
                                int delay = ULTool.GetJsonValInt(jsonConfig, getAdType().name(), -1);
                                if (delay > 0) {
                                    // The button is hidden now and shown again after delay ms on
                                    // the main thread.
                                    close.setVisibility(View.GONE);
                                    NorroVia.runOnMainThreadDelay(new Runnable() {
                                        @Override
                                        public void run() {
                                            close.setVisibility(View.VISIBLE);
                                        }
                                    }, delay);
                                }
                            }
                            // A tap stops any splash countdown, detaches the view and fires
                            // onClose. For an interstitial it also finishes displayActivity,
                            // because that ad is shown in its own activity.
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // a tap before the splash countdown ends stops it, so it closes once
                                    if (splashTimer != null) {
                                        splashTimer.cancel();
                                    }
                                    close();
                                    // 插屏关闭关闭activity
                                    if (getAdType() == ULAdvManager.typeExp.inter) {
                                        if (displayActivity != null) {
                                            displayActivity.finish();
                                        }
                                    }
                                }
                            });

                            //闪屏页面自定义倒计时
                            if (getAdType() == ULAdvManager.typeExp.splash) {
                                // The count sits in a one-element array because the anonymous
                                // classes below can only capture effectively final locals.
                                final int[] count = new int[]{5};
                                final Timer timer = splashTimer = new Timer();
                                // The first tick comes after 1 s and the rest come every second.
                                // Each tick is posted to the main thread because the Timer runs on
                                // its own thread. The label counts 4, 3, 2, 1, 0; on the fifth
                                // tick, about 5 s in, the timer is cancelled and callOnClose
                                // fires.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        NorroVia.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                count[0]--;
                                                close.setText(String.format("跳过%d", count[0]));
                                                if (count[0] == 0) {
                                                    timer.cancel();
                                                    callOnClose();
                                                }
                                            }
                                        });
                                    }
                                }, 1000, 1000);
                            }
                        }
                    }
                    // 图标
                    if (getIconViewId() > 0) {
                        // An empty icon URL hides the icon view rather than leaving a blank image.
                        ImageView iconView = adView.findViewById(getIconViewId());
                        if (iconView != null) {
                            if (!TextUtils.isEmpty(iconImage)) {
                                Glide.with((Context) activity).load(iconImage).into(iconView);
                            } else {
                                iconView.setVisibility(View.GONE);
                            }
                        }
                    }
                    // 标题
                    if (getTitleViewId() > 0) {
                        // An empty title or description hides its TextView, so the layout
                        // collapses around it.
                        TextView textView = adView.findViewById(getTitleViewId());
                        if (textView != null) {
                            if (TextUtils.isEmpty(title)) {
                                textView.setVisibility(View.GONE);
                            } else {
                                textView.setText(title);
                            }
                        }
                    }
                    // 文本
                    if (getDescViewId() > 0) {
                        TextView desView = adView.findViewById(getDescViewId());
                        if (desView != null) {
                            if (TextUtils.isEmpty(desc)) {
                                desView.setVisibility(View.GONE);
                            } else {
                                desView.setText(desc);
                            }
                        }
                    }
                    // 广告logo
                    if (getAdLogoViewId() > 0 && adLogo != null) {
                        // A String logo is parsed as a URI and loaded with Glide, and a Bitmap is
                        // set directly. Any other type is ignored, and an exception is swallowed,
                        // leaving the view as laid out.
                        ImageView adLogoView = adView.findViewById(getAdLogoViewId());
                        if (adLogoView != null) {
                            if (adLogo instanceof String) {
                                try {
                                    Uri uri = Uri.parse((String) adLogo);
                                    Glide.with((Context) activity).load(uri).into(adLogoView);
                                } catch (Exception e) {
                                }
                            } else if (adLogo instanceof Bitmap) {
                                adLogoView.setImageBitmap((Bitmap) adLogo);
                            }
                        }
                    }
                    // 广告提供方
                    if (getAdSourceViewId() > 0) {
                        TextView adSourceView = adView.findViewById(getAdSourceViewId());
                        if (adSourceView != null) {
                            // An empty source name hides its view.
                            if (!TextUtils.isEmpty(adSource)) {
                                adSourceView.setText(adSource);
                            } else {
                                adSourceView.setVisibility(View.GONE);
                            }
                        }
                    }

                    if (getTargetBtnViewId() > 0) {
                        Button targetBtn = adView.findViewById(getTargetBtnViewId());
                        if (targetBtn != null) {
                            // The button is never hidden; its text is set exactly as
                            // getTargetBtnText returned it.
                            targetBtn.setText(targetBtnText);
                        }
                    }

                    //自定义修改渲染视图（接入方）
                    customRender(adView, adListener);
                    //渲染完相关回调（插件内部根据实际情况处理）
                    bindData(adView, adListener);

                    // register adView
                    adapter.register(ULAdvNativeItemNew.this);

                    // Success is reported only after the hooks have run and the item is
                    // registered.
                    callRenderSuccess();
                } else {
                    // A view that is already built is not refreshed from nativeData again.
                    callRenderSuccess();
                }
            }
        });
    }

    /**
     * firstUseTime is set before the checks, so a show that fails still starts the lifetime. Later
     * calls keep the first value, for example 1000 stays 1000.
     */
    public void show(Activity activity) {
        // use first time
        firstUseTime = firstUseTime == 0 ? System.currentTimeMillis() : firstUseTime;
        if (adView == null) {
            callOnShowFail("view is null");
            return;
        }
        // A view that still has a parent cannot be added twice. close detaches it, after which
        // show can attach it again.
        if (adView.getParent() != null) {
            callOnShowFail("view is already added in window");
            return;
        }

        // Interstitials are cached and opened in ULAdvNativeInterActivity, with this item's
        // hashCode in the "hash" extra; displayActivity is not set on this path.
        if (ULAdvManager.typeExp.inter == getAdType()) {
            ULAdvNativeInterActivity.cacheDisplayNativeItem(this);
            Intent intent = new Intent(activity, ULAdvNativeInterActivity.class);
            intent.putExtra("hash", hashCode());
            activity.startActivity(intent);
        } else {
            // Other types are laid full-size over the activity content, and that activity is
            // remembered as displayActivity.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            activity.addContentView(adView, lp);
            this.displayActivity = activity;
        }
    }

    /**
     * close always fires onClose, even when there was no view to detach.
     */
    public void close() {
        recycleView();
        callOnClose();
    }

    /**
     * This only detaches the view from its parent. adView itself is kept, so render will not
     * rebuild it and show can attach it again.
     */
    private void recycleView() {
        if (adView != null) {
            ViewGroup parent = (ViewGroup) adView.getParent();
            if (parent != null) {
                parent.removeView(adView);
            }
        }
    }

    /**
     * These helpers forward to the listener only when one is set; the protected ones can also be
     * called by subclasses.
     */
    protected void callRenderSuccess() {
        if (adListener != null)
            adListener.onRenderSuccess();
    }

    private void callRenderFail(String message) {
        if (adListener != null)
            adListener.onRenderFail(message);
    }

    protected void callOnShow() {
        if (adListener != null) {
            adListener.onShow();
        }
    }

    protected void callOnShowFail(String message) {
        if (adListener != null) {
            adListener.onShowFail(message);
        }
    }

    protected void callOnClick() {
        if (adListener != null) {
            adListener.onClick();
        }
    }

    /**
     * The subclass onClose runs before the listener's onClose. Both close() and the end of the
     * splash countdown come through here.
     */
    protected void callOnClose() {
        onClose();
        if (adListener != null) {
            adListener.onClose();
        }
    }


    ////////////////////////////////////////////////////////////////////////
    // 返回id地址

    /**
     * 返回布局文件
     */
    public abstract int getLayoutId();

    /**
     * 返回容器
     */
    public abstract ViewGroup getContainer();

    /**
     * 获取信息流类型
     */
    public abstract ULAdvManager.typeExp getAdType();

    ////////////////////////////////////////////////////////////////////////
    // nativeData 返回信息
    public abstract String getTitle(T nativeData);

    public abstract String getDesc(T nativeData);

    public abstract String getMainImageUrl(T nativeData);

    /**
     * An empty video URL hides the video slot during render.
     */
    public abstract String getVideoUrl(T nativeData);

    public abstract String getIconImageUrl(T nativeData);

    public abstract String getTargetBtnText(T nativeData);

    public abstract String getAdSource(T nativeData);

    /**
     * render handles only a String URL or a Bitmap. Null skips the logo slot entirely.
     */
    public abstract Object getAdLogo(T nativeData);

    ////////////////////////////////////////////////////////////////////////
    // 数据转换处理
    public abstract void customRender(ViewGroup adView, AdListener listener);

    ////////////////////////////////////////////////////////////////////////
    // sdk事件回调
    public abstract void bindData(ViewGroup nativeView, AdListener adListener);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onClose();

    /**
     * onRenderSuccess and onRenderFail come from render, onShowFail from show, and onClose from
     * close or the splash countdown. onShow and onClick arrive only through callOnShow and
     * callOnClick.
     */
    public interface AdListener {
        void onRenderSuccess();

        void onRenderFail(String message);

        void onShow();

        void onShowFail(String message);

        void onClick();

        void onClose();
    }
}
