/*
 * Receives the user's answer to the privacy prompt: agree or disagree.
 */
package com.draralia.privacy.policy;

/**
 * 用户对隐私协议的选择
 */
public interface IPrivacyPolicyCallback {
    void onUserAgree();

    void onUserDisagree();
}
