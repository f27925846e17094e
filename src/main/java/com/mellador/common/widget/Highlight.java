/*
 * The rect is used as given, in this view's own coordinates, and is redrawn each frame through one
 * reused Path. The whole view is clickable, so a tap anywhere, inside the rect or outside it,
 * reaches the listener.
 */
package com.mellador.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Dims everything but one rect of its parent, which it outlines, and calls its listener when
 * tapped.
 */
public class Highlight extends View {
    private final RectF rect;
    private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public interface OnHighlightClickListener {
        void onHighlightClick(Highlight highlight);
    }

    public Highlight(Context context, RectF rect, final OnHighlightClickListener listener) {
        super(context);
        this.rect = rect;
        // Alpha 160 of 255 darkens what lies beneath without hiding it.
        dimPaint.setColor(Color.argb(160, 0, 0, 0));
        borderPaint.setColor(Color.rgb(255, 193, 7));
        borderPaint.setStyle(Paint.Style.STROKE);
        // 2dp turned into pixels by the screen density, e.g. 4 px at density 2.0.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onHighlightClick(Highlight.this);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // With EVEN_ODD the area covered by both rectangles becomes a hole: the outer one fills
        // the view, the inner one cancels it, so only the surroundings are dimmed.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRect(rect, Path.Direction.CW);
        canvas.drawPath(path, dimPaint);
        canvas.drawRect(rect, borderPaint);
    }
}
