package com.mellador.common.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

    /**
     * The child's bounds in the coordinates of parent, one of its ancestors.
     */
    public static Rect getRectInParent(ViewGroup parent, View child) {
        Rect rect = new Rect();
        child.getDrawingRect(rect);
        parent.offsetDescendantRectToMyCoords(child, rect);
        return rect;
    }
}
