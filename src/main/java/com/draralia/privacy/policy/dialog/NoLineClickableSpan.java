/*
 * A clickable text span that paints in one fixed colour with no underline; subclasses supply
 * onClick.
 */
package com.draralia.privacy.policy.dialog;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 无下划线的可点击文字，颜色为color
 */
public abstract class NoLineClickableSpan extends ClickableSpan {
    private final int mColor;

    public NoLineClickableSpan(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(mColor);
        // ClickableSpan underlines its text by default, so the underline is turned off here.
        ds.setUnderlineText(false);
    }
}
