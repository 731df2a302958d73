/*
 * An image view that always shows the adjust-element drawable as a square of SIZE dp and ignores
 * any rotation set on it. It also stores a handle type that callers can read back. Changing the
 * type only triggers a redraw, because the drawn image never depends on it.
 */
package com.dorvania.framework.views.yubl.composer;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dorvania.framework.utils.YublUtils;
import com.dorvania.yubl.R;

public class ElementMarqueeEdgeView extends ImageView {
	public static final int SIZE = 32;
	public enum HandleType { HANDLE_NONE, HANDLE_RESIZE }
	
	private HandleType mType = HandleType.HANDLE_NONE;
	
	public ElementMarqueeEdgeView(Context context) {
		super(context);
		initPaint();
	}
	public HandleType getType() {
		return mType;
	}
	public void setType(HandleType value) {
		mType = value;
		invalidate();
	}
	
	@Override
	public void setRotation(float value) {
		// do nothing here, since we want this view to have 0 rotation all the time.
	}
	
	@Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both dimensions get the same EXACTLY spec, so the parent's constraints are ignored; with
		// SIZE 32 the view is 32 dp square whatever space it is offered.
		int size = View.MeasureSpec.makeMeasureSpec(YublUtils.dpToPx(getContext(), SIZE), MeasureSpec.EXACTLY);
		super.onMeasure(size, size);
	}
	
	private void initPaint() {
		setImageResource(R.drawable.ic_co_ge_adjust_element);
	}
}
