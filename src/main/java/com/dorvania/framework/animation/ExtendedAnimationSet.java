/*
 * Makes an AnimationSet cloneable through the framework's own Cloneable interface by handing
 * clone() straight to AnimationSet's implementation.
 */
package com.dorvania.framework.animation;

import android.view.animation.AnimationSet;

public class ExtendedAnimationSet extends AnimationSet implements com.dorvania.framework.interfaces.Cloneable<AnimationSet>
{
	public ExtendedAnimationSet(boolean shareInterpolator)
	{
		super(shareInterpolator);
	}

	@Override
	public AnimationSet clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
