/*
 * Static helper that cancels an animator while accepting null.
 */
package com.dorvania.app.toolbox;

import android.animation.Animator;
import android.support.annotation.Nullable;

public class AnimationUtils
{
	/**
	 * Throws, so the class is only used through its static methods.
	 */
	private AnimationUtils()
	{
		throw new IllegalStateException("Non instantiable");
	}

	public static void cancelAnimation(@Nullable Animator animator)
	{
		if (animator != null) {
			animator.cancel();
		}
	}
}
