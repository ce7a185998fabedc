package com.mivorio.dev260045.app472730;

final class ProgressUpdater2
    implements Runnable {
    final Radio103581 radio;

    ProgressUpdater2(Radio103581 activity) {
        radio = activity;
    }

    @Override
    public final void run() {
        if(radio.audioService != null)
            if(radio.seekBar != null) {
                int position = radio.audioService.getCurrentPosition();
                // A position of -1 shows as 0:00 in the text, while the bar is still given -1.
                if(position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText(Radio103581.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeText("0:00");
                }
                // timeUpdater is reposted after 1000 ms only while playing; once playback stops,
                // no further post is made here.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
            } else {
                // Without a seek bar, cache state is synced on every tick and the time view
                // carries the repost.
                Radio103581.syncCacheState();
                int position = radio.audioService.getCurrentPosition();
                if(position != -1) {
                    radio.setTimeText(Radio103581.formatTime(position));
                } else {
                    radio.setTimeText("0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
            }
    }
}
