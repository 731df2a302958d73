/*
 * A Button whose width is fixed to fit the widest of three relationship labels (follow, following,
 * pending), plus a keyline margin on each side, so switching between those labels never changes
 * its width. Its height is taken from the parent's measure spec. It also adds a custom secondary
 * drawable state, which setSecondary switches on or off so state-list drawables can style the
 * button differently.
 */
package com.dorvania.app.feature.relations.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.dorvania.yubl.R;

public class RelationshipButton extends Button {

  private static final int[] STATE_SECONDARY = {R.attr.state_secondary};

  private boolean isSecondary;

  public RelationshipButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RelationshipButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setSecondary(boolean isSecondary) {
    this.isSecondary = isSecondary;
    // Forces onCreateDrawableState to run again, so the background reflects the new flag at once.
    refreshDrawableState();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    // The spec's size is used whatever its mode, so under AT_MOST the button takes the full
    // available height.
    int height = View.MeasureSpec.getSize(heightMeasureSpec);
    int width = getFollowButtonSize();
    setMeasuredDimension(width, height);
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // Asking for one extra slot leaves room for STATE_SECONDARY, which mergeDrawableStates writes
    // into the array's free space.
    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
    if (isSecondary) {
      mergeDrawableStates(drawableState, STATE_SECONDARY);
    }
    return drawableState;
  }

  private int getFollowButtonSize() {
    Context context = getContext();
    float followWidth = getTextWidth(context.getString(R.string.relations_button_follow));
    float followingWidth = getTextWidth(context.getString(R.string.relations_button_following));
    float pendingWidth = getTextWidth(context.getString(R.string.relations_button_pending));
    float largerValue = Math.max(followWidth, followingWidth);
    float largestSize = Math.max(largerValue, pendingWidth);
    int spacing = getResources().getDimensionPixelSize(R.dimen.keyline_1);
    // Example: if the widest label measures 120.6px and keyline_1 is 16px, the width is (int)
    // 152.6 = 152, because the cast drops the fraction.
    return (int) (spacing + largestSize + spacing);
  }

  private float getTextWidth(@NonNull final CharSequence source) {
    return StaticLayout.getDesiredWidth(source, getPaint());
  }
}
