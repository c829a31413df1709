/*
 * Mutes and restores the music stream around phone calls. It does this with two fields that
 * persist across listener callbacks: a muted flag and the volume saved before muting.
 */
package com.priritor.esradio.activities;

import android.content.Context;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * A call (ringing or off-hook) mutes the music and remembers its volume; idle again restores it
 * 10 s later through PlayRadio.scheduleVolumeRestore.
 */
class PhoneStateHandler extends PhoneStateListener {
	private final PlayRadio radio;
	/**
	 * True from the mute until the following idle state, so repeated non-idle states, and idle
	 * states with no prior call, never act twice.
	 */
	private boolean muted;
	private int savedVolume;

	PhoneStateHandler(PlayRadio radio) {
		this.radio = radio;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		AudioManager audio = (AudioManager) radio.getSystemService(Context.AUDIO_SERVICE);
		if (state == TelephonyManager.CALL_STATE_IDLE) {
			if (muted) {
				muted = false;
				radio.scheduleVolumeRestore(savedVolume);
			}
		} else if (!muted) {
			// Ringing then off-hook mutes once, so the remembered volume is never the muted 0.
			savedVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Flag 0 changes the volume without showing the system volume UI.
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			muted = true;
		}
	}
}
