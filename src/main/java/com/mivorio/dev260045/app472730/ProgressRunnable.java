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
				int progress = radio.audioService.A();
				// A value of -1 means there is no position; the label then shows 0:00.
				if (progress != -1) {
					radio.seekBar.setProgress(progress);
					Radio103538.access$6300(radio, Radio103538.formatDuration(progress));
				} else {
					radio.seekBar.setProgress(progress);
					Radio103538.access$6300(radio, "0:00");
				}
				// Reposts itself every second only while B() is true, so updates stop once it
				// turns false.
				if (radio.audioService.B()) {
					radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
				}
			} else {
				// Without a seek bar only the time text updates, and the next run is posted on
				// timeView.
				Radio103538.access$3800();
				int progress = radio.audioService.A();
				if (progress != -1) {
					Radio103538.access$6300(radio, Radio103538.formatDuration(progress));
				} else {
					Radio103538.access$6300(radio, "0:00");
				}
				if (radio.audioService.B()) {
					radio.timeView.postDelayed(radio.timeUpdater, 1000L);
				}
			}
		}
	}

}
