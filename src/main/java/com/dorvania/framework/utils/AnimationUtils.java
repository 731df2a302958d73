/*
 * Builds two ready-made view animations (a shrinking rotation wiggle and a triple spin) as
 * ExtendedAnimationSet instances, and plays numbered image files as frames on an ImageView. The
 * frame player runs a java.util.Timer on a background thread, advancing the sequence's current
 * index every 66 ms and posting each decoded bitmap to the UI thread. The Sequence object is
 * shared state: its current value is reset to the start before scheduling and increased after each
 * frame.
 */
package com.dorvania.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.dorvania.framework.animation.ExtendedAnimationSet;
import com.dorvania.model.assets.ActionAnimate;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AnimationUtils
{
	private static final String TAG = AnimationUtils.class.getSimpleName();

	private static Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation)
		{

		}

		public void onAnimationEnd(Animation animation)
		{

		}

		public void onAnimationRepeat(Animation animation)
		{

		}

	};

	public static ExtendedAnimationSet getAnimWiggle()
	{
		return getWiggleAnimation();
	}

	public static ExtendedAnimationSet getAnimSpin()
	{
		return getSpinAnimation();
	}

	/**
	 * Animate an ImageView between two image frames
	 */
	public static void animate(final ImageView imageView, final ActionAnimate.Sequence data)
	{
		final Timer timer = new Timer();
		// BitmapFactory.decodeFile takes a plain path, so the scheme prefix is removed from the
		// template.
		final String template = data.getTemplate().replace("file://", "");

		// The reluctant leading group lets (#+) capture the first run of '#' characters, and a
		// template with none is rejected; for example "/a/frame_###.png" captures "###".
		Pattern pattern = Pattern.compile("^.*?(#+).*?$");
		Matcher matcher = pattern.matcher(template);

		if (!matcher.matches())
		{
			Log.e(TAG, "Animation template " + template + " invalid.");
			return;
		}

		final int templateCharacters = matcher.group(1).length();
		// The first '#' is the start of the captured run, so the range from it up to
		// templateEndIndex covers exactly that run.
		final int templateStartIndex = template.indexOf("#");
		final int templateEndIndex = templateStartIndex + templateCharacters;

		data.setCurrent(data.getStart());

		// The task starts at once and repeats every 66 ms, about 15 frames a second; frames go
		// from start up to but not including end.
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				final int currentIndex = data.getCurrent();
				Context context = imageView.getContext();

				// When the index reaches end, or the view has no context, the timer cancels itself
				// and frees its thread.
				if (currentIndex < data.getEnd() && context != null)
				{
					/* Update the image for each frame of the animation */
					StringBuilder filename = new StringBuilder(template);
					String number = String.valueOf(currentIndex);
					// end is the number of zeros to pad; with a three-character run and frame 7,
					// end is 2 and the number becomes "007"; if the number has more digits than
					// the run, it is inserted unpadded.
					int end = templateCharacters - number.length();

					String numberWithZeros;

					/* As template characters is the number of characters in the file name
					   Where as 000 would be 3, hence fill the numbers of 000 needed for the file name, with the frame number */
					if(end < 0)
					{
						numberWithZeros = number;
					}
					else
					{
						numberWithZeros = "000000".substring(0, end) + number;
					}

					filename.replace(templateStartIndex, templateEndIndex, numberWithZeros);

					String uri = filename.toString();

					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inPreferredConfig = Bitmap.Config.ARGB_8888;
					// Decoding happens on the timer thread, and only the view update is posted to
					// the UI thread; decodeFile returns null for a file it cannot decode, which
					// clears the image.
					final Bitmap bitmap = BitmapFactory.decodeFile(uri, options);



					/* Run this on the UI thread */
					imageView.post(new Runnable()
					{
						public void run()
						{
							imageView.setImageBitmap(bitmap);
						}
					});
					// The index advances even when the decode failed, so a missing file only skips
					// that frame.
					data.setCurrent(currentIndex+1);
				}
				else
				{
					timer.cancel();
					timer.purge();
				}
			}

		}, 0, 66);

	}




	/* ************* Animation Definitions ************ */

	private static ExtendedAnimationSet getWiggleAnimation()
	{
		// Traced, the swings are 0→-20 (75 ms), then 150 ms each: -20→20, 20→-20, -20→20, 20→-10,
		// -10→10, 10→-5, then -5→5 (75 ms), ending at 1050 ms; integer division makes 4/3 equal 1.
		int duration = 150;
		int delay = duration / 2;
		ExtendedAnimationSet animSet = new ExtendedAnimationSet(false);

		Animation anim = new RotateAnimation(0, -20, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.75f);
		// The first swing lasts half a step, so it ends at 75 ms, where the loop's first offset
		// (delay) begins.
		anim.setDuration(75);
		anim.setFillBefore(true);
		animSet.addAnimation(anim);

		for (int i = 4; i >= 2; i--)
		{
			anim = new RotateAnimation(-20 / (4 / i), 20 / (4 / i), Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.75f);
			anim.setDuration(duration);
			anim.setStartOffset(delay);
			animSet.addAnimation(anim);
			delay += duration;
			anim = new RotateAnimation(20 / (4 / i), -20 / (4 / (i - 1)), Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.75f);
			anim.setDuration(duration);
			anim.setStartOffset(delay);
			animSet.addAnimation(anim);
			delay += duration;
		}

		anim = new RotateAnimation(-5, 5, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.75f);
		anim.setDuration(75);
		anim.setStartOffset(delay);
		animSet.addAnimation(anim);
		animSet.setFillAfter(true);
		animSet.setAnimationListener(animationListener);
		return animSet;
	}

	private static ExtendedAnimationSet getSpinAnimation()
	{
		int duration = 150;

		ExtendedAnimationSet animSet = new ExtendedAnimationSet(false);

		// Pivots on the view's centre; with repeat count 2 it turns three times, 450 ms in all.
		Animation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(duration);
		anim.setFillBefore(true);
		anim.setRepeatCount(2);

		animSet.addAnimation(anim);

		animSet.setAnimationListener(animationListener);

		return animSet;
	}
}
