/*
 * Fills ad content details into pending tracking records once a rewarded video screen from the
 * target ad SDK comes to the front. init registers activity lifecycle callbacks, and callers park
 * a LineItemCallShowListener and/or AdUnitCallShowListener. The next activity that resumes decides
 * the path: the express-video activity is read by reflection from its express view's creative
 * JSON, the other target activity is searched for a visible app-name TextView, and any other
 * activity flushes the listeners with their records unchanged. A listener is set to null after it
 * is notified, so it receives at most one updateTrackInfo call.
 */
package we.studio.embed;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.snebula.ads.core.api.model.Network;
import com.snebula.ads.core.api.tracker.AdUnitInfo;
import com.snebula.ads.core.api.tracker.TrackerInfo;
import com.snebula.ads.core.api.tracker.contentinfo.AdContentInfo;
import com.snebula.ads.core.api.utils.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single shared instance; the constructor only builds the lifecycle callback, and nothing is
 * observed until init registers it.
 */
public class RewardedVideoAdDataHelper {
    public final String TAG = "RewardedVideoAdDataHelper";
    /**
     * Activity class matched by name on resume and handled by the view-ID search in
     * updateTrackInfoById.
     */
    private static final String TARGET_CLASS_NAME = "com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity";
    /**
     * Activity class matched by name on resume and handled by the reflective path in
     * updateTrackInfoByClass.
     */
    private static final String TARGET_CLASS_NAME_BACKUP = "com.bytedance.sdk.openadsdk.activity.TTRewardExpressVideoActivity";
    /**
     * Resource ID names resolved at runtime in the host package via getIdentifier, which yields 0
     * when the name is absent.
     */
    private static final String TARGET_ID_DESCRIPTION = "tt_reward_ad_appname";
    private static final String TARGET_ID_DESCRIPTION_BACKUP = "tt_reward_ad_appname_backup";
    /**
     * Type name compared against the declared fields of the resumed activity to locate its express
     * view field.
     */
    private static final String TARGET_EXPRESS_VIEW = "com.bytedance.sdk.openadsdk.core.fullrewardexpress.FullRewardExpressView";
    private Application mApplication;
    private static RewardedVideoAdDataHelper mInstance;
    /**
     * Set by init and cleared by destroy; hasInited lets callers check before registering the
     * callback again.
     */
    private boolean mInited;

    /**
     * Pending listeners; every notifying path sets each one to null, so a registration produces
     * one callback at most.
     */
    private LineItemCallShowListener mLineItemCallShowListener;
    private AdUnitCallShowListener mAdUnitCallShowListener;
    /**
     * Held from the resume of a target activity until its destroy, so the reflective and view
     * lookups have an instance to read.
     */
    private Activity mTargetActivity;
    private Application.ActivityLifecycleCallbacks mCallback;
    /**
     * Values of the creative's "image_mode" key, mapped to content types in getContentType.
     */
    private static final int IMAGE_MODE_SMALL_IMG = 0x2;
    private static final int IMAGE_MODE_LARGE_IMG = 0x3;
    private static final int IMAGE_MODE_GROUP_IMG = 0x4;
    private static final int IMAGE_MODE_VIDEO = 0x5;
    private static final int IMAGE_MODE_VERTICAL_IMG = 0x10;

    private RewardedVideoAdDataHelper() {
        mCallback = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            // Any non-target activity resuming flushes pending listeners without content. So if a
            // listener is registered and a host screen resumes before the ad screen, that listener
            // fires with no ad details.
            @Override
            public void onActivityResumed(Activity activity) {
                LogUtil.d(TAG, "the name is " + activity.getClass().getName());
                if (TARGET_CLASS_NAME_BACKUP.equals(activity.getClass().getName())) {
                    mTargetActivity = activity;
                    updateTrackInfoByClass();
                } else if (TARGET_CLASS_NAME.equals(activity.getClass().getName())) {
                    mTargetActivity = activity;
                    if (mTargetActivity != null) {
                        updateTrackInfoById();
                    }
                } else {
                    updateTrackInfoByDefault();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) { }

            // Both target class names release the held activity so it is not kept after
            // destruction.
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (TARGET_CLASS_NAME.equals(activity.getClass().getName())) {
                    mTargetActivity = null;
                }
                if (TARGET_CLASS_NAME_BACKUP.equals(activity.getClass().getName())) {
                    mTargetActivity = null;
                }
            }
        };
    }



    public static RewardedVideoAdDataHelper getInstance() {
        if(mInstance == null) {
            synchronized (RewardedVideoAdDataHelper.class) {
                if(mInstance == null) {
                    mInstance = new RewardedVideoAdDataHelper();
                }
            }
        }

        return mInstance;
    }

    public boolean hasInited() {
        return mInited;
    }

    /**
     * The callback receives no events until this runs; mApplication stays null until then.
     */
    public void init(Application application) {
        mApplication = application;
        mApplication.registerActivityLifecycleCallbacks(mCallback);
        mInited = true;
    }

    /**
     * Requires init to have run first, because mApplication is null until then.
     */
    public void destroy() {
        mApplication.unregisterActivityLifecycleCallbacks(mCallback);
        mInited = false;
    }

    /**
     * True only for ad type 4 from the TOUTIAO network; the AdUnitInfo overload below checks the
     * ad type alone.
     */
    public boolean isTargetNetwork(TrackerInfo trackerInfo) {
        return trackerInfo.getAdType() == 4
                && trackerInfo.getNetworkId() == Network.TOUTIAO.getNetworkId();
    }

    public boolean isTargetNetwork(AdUnitInfo adUnitInfo) {
        return adUnitInfo.getAdType() == 4;
    }

    /**
     * register a lineItemCallShowListener to update TrackInfo when the target activity resumes
     */
    public void registerLineItemCallShowListener(LineItemCallShowListener lineItemCallShowListener) {
        this.mLineItemCallShowListener = lineItemCallShowListener;
    }

    /**
     * register a adUnitCallShowListener to update TrackInfo when the target activity resumes
     */
    public void registerAdUnitCallShowListener(AdUnitCallShowListener adUnitCallShowListener) {
        this.mAdUnitCallShowListener = adUnitCallShowListener;
    }

    /**
     * Flattens the view tree recursively into one list. A non-group view returns a list holding
     * only itself, and a ViewGroup with no children returns an empty list.
     */
    private List<View> getAllChildren(View parent) {
        if (parent instanceof ViewGroup) {
            List<View> allChildren = new ArrayList<>();
            ViewGroup viewGroup = (ViewGroup) parent;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View view = viewGroup.getChildAt(i);
                List<View> children = getAllChildren(view);
                allChildren.add(parent);
                allChildren.addAll(children);
            }
            return allChildren;
        } else {
            List<View> children = new ArrayList<View>();
            children.add(parent);
            return children;
        }
    }

    /**
     * Looks up an ID-type resource in the activity's package; returns 0 when no resource of that
     * name exists.
     */
    private int getIdByName(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    /**
     * Scans the target activity's window views for a visible TextView whose ID matches either
     * app-name ID. The first non-empty text becomes the title for both pending listeners, which
     * are then notified and cleared. If no text is found, the listeners stay pending for a later
     * resume, and any exception falls back to notifying them without content.
     */
    private void updateTrackInfoById() {
        try {
            if (null != mTargetActivity) {
                List<View> allViewList = getAllChildren(mTargetActivity.getWindow().getDecorView());
                for (View view : allViewList) {
                    if(view instanceof TextView &&
                            view.getVisibility() == View.VISIBLE &&
                            (view.getId() == getIdByName(mTargetActivity, TARGET_ID_DESCRIPTION) || view.getId() == getIdByName(mTargetActivity, TARGET_ID_DESCRIPTION_BACKUP))){
                        String desc = ((TextView)view).getText().toString();
                        LogUtil.d(TAG,"desc is "+desc);
                        if(!TextUtils.isEmpty(desc)) {
                            if (null != mLineItemCallShowListener) {
                                mLineItemCallShowListener.mTrackInfo.getAdContentInfo().setTitle(desc);
                                mLineItemCallShowListener.updateTrackInfo(mLineItemCallShowListener.mTrackInfo);
                                mLineItemCallShowListener = null;
                            }
                            if (null != mAdUnitCallShowListener) {
                                mAdUnitCallShowListener.mAdUnitInfo.getAdContentInfo().setTitle(desc);
                                mAdUnitCallShowListener.updateTrackInfo(mAdUnitCallShowListener.mAdUnitInfo);
                                mAdUnitCallShowListener = null;
                            }
                            // Stops scanning after the first usable text, since both listeners
                            // have already been consumed.
                            return;
                        }
                    }
                }
            }

        } catch (Exception e) {
            updateTrackInfoByDefault();
        }
    }


    /**
     * Reads the express view instance from the held activity by reflection and fills each pending
     * listener's content from its creative JSON before notifying it. If the activity declares no
     * field of the express view type, this returns with listeners still pending. A null field
     * value, a missing class or an access failure falls back to the default notify.
     */
    public void updateTrackInfoByClass() {
        Field expressView;
        try {
            // Class.forName throws rather than returning null, so a missing class lands in the
            // ClassNotFoundException branch.
            if (Class.forName(TARGET_CLASS_NAME_BACKUP) != null) {
                expressView = getExpressViewField();
                if (expressView == null) {
                    return;
                }
                expressView.setAccessible(true);// 设置变量为可读取权限
                Object expressViewObj = expressView.get(mTargetActivity);// 获取值
                if (expressViewObj == null) {
                    LogUtil.d(TAG, "express view is null");
                    updateTrackInfoByDefault();
                    return;
                }
                if (null != mLineItemCallShowListener) {
                    updateTrackInfo(expressViewObj, mLineItemCallShowListener.mTrackInfo.getAdContentInfo());
                    mLineItemCallShowListener.updateTrackInfo(mLineItemCallShowListener.mTrackInfo);
                    mLineItemCallShowListener = null;
                }
                if (null != mAdUnitCallShowListener) {
                    updateTrackInfo(expressViewObj, mAdUnitCallShowListener.mAdUnitInfo.getAdContentInfo());
                    mAdUnitCallShowListener.updateTrackInfo(mAdUnitCallShowListener.mAdUnitInfo);
                    mAdUnitCallShowListener = null;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            updateTrackInfoByDefault();
        } catch (IllegalAccessException e) {
            updateTrackInfoByDefault();
        }
    }

    /**
     * Notifies each pending listener with its record exactly as it stands, then clears it.
     */
    private void updateTrackInfoByDefault() {
        if (null != mLineItemCallShowListener) {
            mLineItemCallShowListener.updateTrackInfo(mLineItemCallShowListener.mTrackInfo);
            mLineItemCallShowListener = null;
        }
        if (null != mAdUnitCallShowListener) {
            mAdUnitCallShowListener.updateTrackInfo(mAdUnitCallShowListener.mAdUnitInfo);
            mAdUnitCallShowListener = null;
        }
    }

    /**
     * Only fields declared directly on the activity's own class are searched, not inherited ones;
     * the first field whose type name matches is returned.
     */
    private Field getExpressViewField() {
        if (mTargetActivity == null) { return null; }
        for (Field field : mTargetActivity.getClass().getDeclaredFields()) {
            if (field.getType().getName().equals(TARGET_EXPRESS_VIEW)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Invokes getCreativeJson, declared on the express view's superclass, and copies keys of the
     * returned JSONObject into adContentInfo. optString gives "" for absent keys, so missing
     * values overwrite fields with empty strings. Any exception or error is swallowed, leaving
     * whatever was already set.
     */
    private void updateTrackInfo(Object expressView, AdContentInfo adContentInfo) {
        LogUtil.d(TAG, "the classname is " + expressView.getClass().getSuperclass().getName());
        try {
            // getDeclaredMethod throws NoSuchMethodException instead of returning null, and that
            // exception is caught below.
            Method jsonData = expressView.getClass().getSuperclass().getDeclaredMethod("getCreativeJson");
            if (null != jsonData) {
                jsonData.setAccessible(true);// 设置函数为可读取权限
                Object data = jsonData.invoke(expressView);// 执行方法
                if (data instanceof JSONObject) {
                    JSONObject jsonObject = (JSONObject) data;
                    adContentInfo.setTitle(jsonObject.optString("title"));
                    adContentInfo.setBody(jsonObject.optString("description"));
                    adContentInfo.setAdvertiser(jsonObject.optString("source"));
                    adContentInfo.setCallToAction(jsonObject.optString("button_text"));
                    adContentInfo.setIconUrl(jsonObject.optString("icon"));
                    JSONArray imageList = jsonObject.optJSONArray("image");
                    if (null != imageList) {
                        if (imageList.length() > 0) {
                            // Only the first entry of the image array supplies the image URL.
                            JSONObject urlObj = imageList.optJSONObject(0);
                            if (null != urlObj) {
                                adContentInfo.setImageUrl(urlObj.optString("url"));
                            }
                        }
                    }
                    // optInt gives 0 for an absent key, which maps to UNKNOWN here and to NO for
                    // the app flag.
                    adContentInfo.setContentType(getContentType(jsonObject.optInt("image_mode")));
                    adContentInfo.setIsApp(getIsApp(jsonObject.optInt("interaction_type")));
                    adContentInfo.setRating(jsonObject.optString("score"));

                    // Within the app block, a non-empty app_name and score override the title and
                    // rating set above, while download_url and package_name are always written,
                    // even when empty.
                    JSONObject app = jsonObject.optJSONObject("app");
                    if (null != app) {
                        String appName = app.optString("app_name");
                        String downUrl = app.optString("download_url");
                        String packageName = app.optString("package_name");
                        String score = app.optString("score");
                        if (!TextUtils.isEmpty(appName)) {
                            adContentInfo.setTitle(appName);
                        }
                        adContentInfo.setClickUrl(downUrl);
                        adContentInfo.setPkgName(packageName);
                        if (!TextUtils.isEmpty(score)) {
                            adContentInfo.setRating(score);
                        }
                    }
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * An interaction_type of 4 maps to YES; every other value, including 0 from a missing key,
     * maps to NO.
     */
    public static AdContentInfo.IsApp getIsApp(int interactionType) {
        switch (interactionType) {
            case 0x4:
                return AdContentInfo.IsApp.YES;
            default:
                return AdContentInfo.IsApp.NO;
        }
    }
    /**
     * Example: image_mode 0x10 (16) gives SMALL_IMAGE_VERTICAL, 0x3 gives LARGE_IMAGE, and 0 or 1
     * give UNKNOWN.
     */
    public static AdContentInfo.ContentType getContentType(int imageMode) {
        switch (imageMode) {
            case IMAGE_MODE_LARGE_IMG:
                return AdContentInfo.ContentType.LARGE_IMAGE;
            case IMAGE_MODE_SMALL_IMG:
                return AdContentInfo.ContentType.SMALL_IMAGE;
            case IMAGE_MODE_GROUP_IMG:
                return AdContentInfo.ContentType.GROUP_IMAGE;
            case IMAGE_MODE_VIDEO:
                return AdContentInfo.ContentType.VIDEO;
            case IMAGE_MODE_VERTICAL_IMG:
                return AdContentInfo.ContentType.SMALL_IMAGE_VERTICAL;
            default:
                return AdContentInfo.ContentType.UNKNOWN;
        }
    }
    /**
     * Carries the tracker record to enrich. The helper edits mTrackInfo's content info in place
     * and passes that same object back to updateTrackInfo.
     */
    public static abstract class LineItemCallShowListener {
        public TrackerInfo mTrackInfo;
        public LineItemCallShowListener(TrackerInfo trackerInfo) {
            this.mTrackInfo = trackerInfo;
        }

        /**
         * is called when the target activity is shown
         */
        public abstract void updateTrackInfo(TrackerInfo trackerInfo);
    }

    /**
     * Carries the ad unit record to enrich. The helper edits mAdUnitInfo's content info in place
     * and hands that same object to updateTrackInfo.
     */
    public static abstract class AdUnitCallShowListener {
        public AdUnitInfo mAdUnitInfo;
        public AdUnitCallShowListener(AdUnitInfo adUnitInfo) {
            this.mAdUnitInfo = adUnitInfo;
        }

        /**
         * is called when the target activity is shown
         */
        public abstract void updateTrackInfo(AdUnitInfo adUnitInfo);
    }
}
