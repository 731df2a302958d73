/*
 * Draws the playback marker: a filled circle as wide as the view at the top, with a vertical line
 * from the circle's centre down to the bottom edge. Both shapes share one color, and the line
 * width comes from a dimension resource.
 */
package com.dorvania.videoeditor.views.trimbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.dorvania.videoeditor.R;

public class TrimBarProgressView extends View {

    private Paint paintCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint paintLine = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TrimBarProgressView(Context context) {
        super(context);
        init(context);
    }

    public TrimBarProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        paintCircle.setColor(ContextCompat.getColor(context, R.color.trimbar_progress_color));
        paintLine.setColor(ContextCompat.getColor(context, R.color.trimbar_progress_color));
        paintLine.setStrokeWidth(getResources().getDimension(R.dimen.trimbar_progress_line_width));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The radius is half the width, so the circle sits flush with the top and sides.
        float radius = getMeasuredWidth() / 2.0F;
        canvas.drawCircle(radius, radius, radius, paintCircle);
        canvas.drawLine(radius, radius, radius, getMeasuredHeight(), paintLine);
    }
}
