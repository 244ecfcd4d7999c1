/*
 * Builds a full-screen consent dialog on BasePrivacyDialog. Each constructor passes a theme to the
 * superclass, stores the helper and then builds the views. Taps on the disagree and agree labels
 * go to the helper's disAgree and agree; these listeners do not dismiss the dialog themselves. A
 * checkbox switches the agree label between two styles and updates a flag. The description text
 * gets clickable links built by the base class and tinted dark blue.
 */
package com.draralia.privacy.policy.dialog;

import android.content.Context;
import android.os.Build;
import android.text.Layout;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draralia.privacy.policy.PrivacyPolicyHelper;
import com.draralia.privacy.policy.R;

/**
 * Registers itself as the checkbox listener, so onCheckedChanged below receives every toggle.
 */
public class PrivacyDialog extends BasePrivacyDialog implements CompoundButton.OnCheckedChangeListener {

    /**
     * Assigned at the start of initView, before initViews reads resources through it; moving that
     * assignment later would make initViews fail on a null context.
     */
    private Context mContext;

    private TextView mDescriptionTextView;

    private TextView mDisagreeView;

    private TextView mAgreeView;

    private TextView mTitleView;

    private CheckBox mCheckBox;

    /**
     * Written only in onCheckedChanged, so it stays false until the checkbox first changes state.
     */
    private boolean mHasAgree = false;

    private PrivacyPolicyHelper mPrivacyPolicyHelper;

    public PrivacyDialog(Context context, PrivacyPolicyHelper privacyPolicyHelper) {
        super(context, R.style.privacy_dialog);
        this.mPrivacyPolicyHelper = privacyPolicyHelper;
        initView(context);
    }

    /**
     * The extra flag goes straight to the base class constructor, which decides what it affects.
     */
    public PrivacyDialog(Context context, PrivacyPolicyHelper privacyPolicyHelper, boolean serviceAgreementListNeed) {
        super(context, R.style.privacy_dialog, serviceAgreementListNeed);
        this.mPrivacyPolicyHelper = privacyPolicyHelper;
        initView(context);
    }

    /**
     * Takes a caller-chosen style in place of R.style.privacy_dialog; the setup is otherwise the
     * same as the other constructors.
     */
    public PrivacyDialog(Context context, PrivacyPolicyHelper privacyPolicyHelper, int theme) {
        super(context, theme);
        this.mPrivacyPolicyHelper = privacyPolicyHelper;
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        View view = View.inflate(context, R.layout.default_privacy_dialog_layout, null);
        setContentView(view);
        // Must run before the listeners below are attached, because it is what assigns the view
        // fields they use.
        initViews(view);

        // dialog window size to match parent
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        mDisagreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrivacyPolicyHelper.disAgree();
            }
        });

        mAgreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPrivacyPolicyHelper.agree();
            }
        });
        // Runs last, after initViews has found the description view.
        setupPolicyLink();

    }

    private void initViews(View view) {
        mDescriptionTextView = view.findViewById(R.id.description);
        mDisagreeView = view.findViewById(R.id.disagree_tv);
        mAgreeView = view.findViewById(R.id.agree_tv);
        mTitleView = view.findViewById(R.id.title);
        mCheckBox = view.findViewById(R.id.privacy_check);
        // Attaching the listener does not fire it for the checkbox's initial state, so the agree
        // label keeps the style set below until the user toggles it.
        mCheckBox.setOnCheckedChangeListener(this);


        //Justified
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mDescriptionTextView.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        mTitleView.setText("用户协议和隐私政策");
        mDisagreeView.setText("不同意");
        mAgreeView.setText("同意并继续");
        // Starts in the same style that onCheckedChanged applies to a checked box.
        mAgreeView.setBackground(mContext.getResources().getDrawable(R.drawable.privacy_dialog_btn_bg_true));
        mAgreeView.setTextColor(mContext.getResources().getColor(R.color.white));

    }

    private void setupPolicyLink() {
        // Without LinkMovementMethod the clickable spans in the description would be drawn but
        // would not respond to taps.
        mDescriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        mDescriptionTextView.setText(getDescriptionSpannableStringBuilder(getContext().getResources().getColor(R.color.dark_blue)));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch sets the background, the text color and the flag together, so the three
        // always match the checkbox.
        if (isChecked) {
            mAgreeView.setBackground(mContext.getResources().getDrawable(R.drawable.privacy_dialog_btn_bg_true));
            mAgreeView.setTextColor(mContext.getResources().getColor(R.color.white));
            mHasAgree = true;

        } else {
            mAgreeView.setBackground(mContext.getResources().getDrawable(R.drawable.privacy_dialog_btn_bg_false));
            mAgreeView.setTextColor(mContext.getResources().getColor(R.color.privacy_button_false));
            mHasAgree = false;

        }
    }

}
