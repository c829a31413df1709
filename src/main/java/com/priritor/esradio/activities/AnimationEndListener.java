/*
 * Chains two animations on PlayRadio's player button: as the slide-out's listener, it swaps the
 * image only once the button is out of view, then starts PlayRadio's slideIn.
 */
package com.priritor.esradio.activities;

import android.view.animation.Animation;

/**
 * After the player button slides out, shows the given drawable and slides it back in.
 */
class AnimationEndListener implements Animation.AnimationListener {
	private final PlayRadio radio;
	private final int res;

	AnimationEndListener(PlayRadio radio, int res) {
		this.radio = radio;
		this.res = res;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Changing the image here, not when the slide-out starts, keeps the swap out of sight.
		radio.playerButton.setImageResource(res);
		radio.playerButton.startAnimation(radio.slideIn);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
