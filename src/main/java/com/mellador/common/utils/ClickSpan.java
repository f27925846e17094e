package com.mellador.common.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.StateSet;

/**
 * A link drawn in its own colours: the pressed colour while its TextView is pressed. Subclasses
 * give onClick.
 */
public abstract class ClickSpan extends ClickableSpan {
    private static final int[] PRESSED = {android.R.attr.state_pressed};

    private final int normalColor;
    private final int pressedColor;
    private final boolean underline;

    public ClickSpan(int normalColor, int pressedColor, boolean underline) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        this.underline = underline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(StateSet.stateSetMatches(PRESSED, ds.drawableState) ? pressedColor : normalColor);
        ds.setUnderlineText(underline);
    }
}
