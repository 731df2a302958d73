/*
 * A square handle of SIZE dp whose picture follows its type: the transform and delete types decode
 * a drawable into a bitmap that is scaled into the square, and the none type draws nothing.
 * setType picks and decodes the bitmap, onMeasure fixes the size and the destination rectangle,
 * and onDraw paints from both. The destination rectangle and the circle paint are static, so every
 * instance shares them, and each measure pass rewrites the rectangle to the same size.
 */
package com.dorvania.framework.views.yubl.composer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.dorvania.framework.utils.YublUtils;
import com.dorvania.yubl.R;

public class ElementMarqueeHandleView extends View {
	public static final int SIZE = 32;
	/**
	 * The simple name is 24 characters long, so this drops its last letter.
	 */
	private static final String TAG = ElementMarqueeHandleView.class.getSimpleName().substring(0, 23);

	public enum HandleType { HANDLE_NONE, HANDLE_DELETE, HANDLE_TRANSFORM }
	private static final Paint mPaintCircleDefault = new Paint();
	private static final Rect rectDest = new Rect();
	private final Rect rectSrc = new Rect();
	private HandleType mType = HandleType.HANDLE_NONE;
	private Bitmap mBitmap;
	
	public ElementMarqueeHandleView(Context context) {
		super(context);
		initPaint();
	}
	public HandleType getType() {
		return mType;
	}
	public void setType(HandleType value) {
		mType = value;
		// Zero means no drawable; it stays zero for HANDLE_NONE because the switch has no case for
		// it, which leads to the branch that clears the bitmap.
		int drawableResourceId = 0;
		switch (mType) {
		case HANDLE_TRANSFORM:
			drawableResourceId = R.drawable.ic_co_ge_rotate_element;
			break;
		case HANDLE_DELETE:
			drawableResourceId = R.drawable.ic_co_ge_delete_element;
			break;
		}
		if (drawableResourceId != 0) {
			mBitmap = BitmapFactory.decodeResource(getContext().getResources(), drawableResourceId);
			// The source rectangle covers the whole decoded bitmap, so onDraw scales all of it
			// into rectDest.
			rectSrc.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		} else {
			mBitmap = null;
		}
		invalidate();
	}
	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mType != HandleType.HANDLE_NONE) {
			if (mBitmap != null) {
				canvas.drawBitmap(mBitmap, rectSrc, rectDest, null);
			} else {
				int size = getMeasuredWidth();
				// Half the measured width serves as both centre coordinates and radius, so the
				// circle fills the square; integer division drops the extra pixel when the size is
				// odd.
				canvas.drawCircle(size / 2, size / 2, size / 2, mPaintCircleDefault);
			}
		}
	}
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = YublUtils.dpToPx(getContext(), ElementMarqueeHandleView.SIZE);
		int newMeasure = View.MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		// rectDest only gets its size here, so onDraw depends on a measure pass having run first.
		rectDest.set(0, 0, size, size);
		super.onMeasure(newMeasure, newMeasure);
	}
	private void initPaint() {
		// The paint is static, so each constructor sets the same shared paint again; in ARGB,
		// 0x80000000 is black at half alpha.
		mPaintCircleDefault.setAntiAlias(true);
		mPaintCircleDefault.setColor(0x80000000);
	}
}
