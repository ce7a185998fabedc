/*
 * Shows the playback position from the audio service in the time text and, when a seek bar exists,
 * on it too. It schedules radio.timeUpdater again after one second only while the service reports
 * playing, through the seek bar or else the time view.
 */
package com.mivorio.dev260045.app472730;

final class ProgressRunnable implements Runnable
{
	final Radio103538 radio;

	ProgressRunnable(final Radio103538 radio103538)
	{
		radio = radio103538;
	}

	@Override
	public final void run()
	{
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int progress = radio.audioService.getPosition();
				// A position of -1 still goes to the seek bar unchanged, while the text falls back
				// to "0:00" instead of a formatted time.
				if (progress != -1) {
					radio.seekBar.setProgress(progress);
					radio.setTimeText(TimeFormat.format(progress));
				} else {
					radio.seekBar.setProgress(progress);
					radio.setTimeText("0:00");
				}
				// Reposts itself every second only while isPlaying() is true, so updates stop
				// once it turns false.
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
				}
			} else {
				int progress = radio.audioService.getPosition();
				if (progress != -1) {
					radio.setTimeText(TimeFormat.format(progress));
				} else {
					radio.setTimeText("0:00");
				}
				if (radio.audioService.isPlaying()) {
					radio.timeView.postDelayed(radio.timeUpdater, 1000L);
				}
			}
		}
	}

}
