/*
 * Base dialog for a privacy consent prompt that builds the formatted description shown to the user
 * and supplies default title and button texts that subclasses can override.
 * getDescriptionSpannableStringBuilder picks one of two templates, inserts the application label
 * from getApplicationName, then marks the agreement phrases as colored clickable links that open
 * WebActivity and bolds the permission phrases. The constructor flag decides both which template
 * is used and whether a third link is added, so it must be set before the description is built.
 */
package com.draralia.privacy.policy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;

import com.draralia.privacy.policy.WebActivity;
import com.draralia.privacy.policy.common.Tag;

public class BasePrivacyDialog extends Dialog {

    /**
     * Template with two bracketed agreement links; %1$s receives the application label.
     */
    protected static final String DESCRIPTION_TEMPLATE = "欢迎使用%1$s！我们将依据《用户协议》及《隐私政策》来帮助您了解我们为您提供的服务，及收集与处理个人信息的方式。\n" +
            "   点击\"同意并继续\"按钮代表您已同意前述协议及以下约定。\n" +
            "   1.我们可能会申请设备信息权限，收集设备的标识信息例如IMEI，android_id等，用于账号安全风控，保障您的账户安全；\n" +
            "   2.我们可能会申请设备存储的读/写权限，用于保存或读取应用程序运行过程中产生的数据。\n" +
            "   3.我们可能会获取设备的MAC信息，用于标识用户设备并进行设备唯一性的校验。\n" +
            "   4.我们可能会获取应用安装列表，当应用内出现广告时，我们需要判断广告对应的应用是否已在您的设备上安装，避免展现错误的广告，以提高您的使用体验。请您放心，这完全不会影响您已安装的其他应用在您设备上的正常使用。\n" +
            "   上述权限均不会默认或强制开启，信息不会默认收集，只有经过明示并在您主动授权后才会开始使用。";

    /**
     * Same text as DESCRIPTION_TEMPLATE but with a third bracketed agreement, which gets its own
     * link when mIsAgreementListNeed is true.
     */
    protected static final String DESCRIPTION_TEMPLATE2 = "欢迎使用%1$s！我们将依据《用户协议》、《隐私政策》及《服务协议》来帮助您了解我们为您提供的服务，及收集与处理个人信息的方式。\n" +
            "   点击\"同意并继续\"按钮代表您已同意前述协议及以下约定。\n" +
            "   1.我们可能会申请设备信息权限，收集设备的标识信息例如IMEI，android_id等，用于账号安全风控，保障您的账户安全；\n" +
            "   2.我们可能会申请设备存储的读/写权限，用于保存或读取应用程序运行过程中产生的数据。\n" +
            "   3.我们可能会获取设备的MAC信息，用于标识用户设备并进行设备唯一性的校验。\n" +
            "   4.我们可能会获取应用安装列表，当应用内出现广告时，我们需要判断广告对应的应用是否已在您的设备上安装，避免展现错误的广告，以提高您的使用体验。请您放心，这完全不会影响您已安装的其他应用在您设备上的正常使用。\n" +
            "   上述权限均不会默认或强制开启，信息不会默认收集，只有经过明示并在您主动授权后才会开始使用。";

    /**
     * Stays false unless the three-argument constructor sets it.
     */
    private boolean mIsAgreementListNeed = false;

    public BasePrivacyDialog(Context context) {
        super(context);
    }

    public BasePrivacyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BasePrivacyDialog(Context context, int themeResId, boolean serviceAgreementListNeed) {
        super(context, themeResId);
        mIsAgreementListNeed = serviceAgreementListNeed;
    }

    protected String getApplicationName(Context context) {
        ApplicationInfo appInfo = context.getApplicationInfo();
        int id = appInfo.labelRes;
        // A labelRes of 0 means the label has no string resource, so the literal nonLocalizedLabel
        // is used instead of a lookup.
        return id == 0 ? appInfo.nonLocalizedLabel.toString() : context.getString(id);
    }

    /**
     * The color is passed to every link span, so all links share one color.
     */
    protected SpannableStringBuilder getDescriptionSpannableStringBuilder(final int color) {

        SpannableStringBuilder builder = new SpannableStringBuilder();
        String template = mIsAgreementListNeed ? DESCRIPTION_TEMPLATE2 : DESCRIPTION_TEMPLATE;
        // The two leading full-width spaces indent the first line. Indexes are searched after
        // formatting, so they already include this prefix and the inserted label's length.
        String description = String.format("　　" + template, getApplicationName(getContext()));
        // Each searched phrase must remain in the template. indexOf returns -1 for a missing
        // phrase, and setSpan would then be given a negative start.
        int userAgreementIndex = description.indexOf("《用户协议》");
        int privacyPolicyIndex = description.indexOf("《隐私政策》");
        int deviceInfoPermissionIndex = description.indexOf("设备信息权限");
        int storagePermissionIndex = description.indexOf("设备存储的读/写权限");
        int macInfoIndex = description.indexOf("设备的MAC信息");
        int appListIndex = description.indexOf("应用安装列表");
        builder.append(description);
        NoLineClickableSpan userAgreementSpan = new NoLineClickableSpan(color) {
            @Override
            public void onClick(View widget) {
                // WebActivity receives the Tag ordinal under the "tag" extra, so reordering the
                // Tag constants changes which page each link opens.
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("tag", Tag.USER_AGREEMENT.ordinal());
                getContext().startActivity(intent);
            }
        };
        NoLineClickableSpan privacyPolicySpan = new NoLineClickableSpan(color) {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("tag", Tag.PRIVACY_POLICY.ordinal());
                getContext().startActivity(intent);
            }
        };
        // The span lengths are hard-coded character counts of the searched phrases. For example,
        // each bracketed title is 6 characters, and the storage phrase, including its slash, is
        // 10. Editing a phrase requires updating its count.
        builder.setSpan(userAgreementSpan, userAgreementIndex, userAgreementIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(privacyPolicySpan, privacyPolicyIndex, privacyPolicyIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), deviceInfoPermissionIndex, deviceInfoPermissionIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), storagePermissionIndex, storagePermissionIndex + 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), macInfoIndex, macInfoIndex + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD), appListIndex, appListIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the second template contains the third bracketed title, so its link is added only
        // under this flag.
        if (mIsAgreementListNeed) {
            int serviceAgreementIndex = description.indexOf("《服务协议》");
            NoLineClickableSpan serviceAgreementListSpan = new NoLineClickableSpan(color) {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(getContext(), WebActivity.class);
                    intent.putExtra("tag", Tag.SERVICE_AGREEMENT.ordinal());
                    getContext().startActivity(intent);
                }
            };
            builder.setSpan(serviceAgreementListSpan, serviceAgreementIndex, serviceAgreementIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Default button and title texts. Subclasses can override these getters to change the labels.
     */
    protected String getDisagreeText() {
        return "不同意";
    }

    protected String getTitle() {
        return "用户协议和隐私政策";
    }

    protected String getAgreeText() {
        return "同意并继续";
    }
}
