/*
 * Shows the playback position on the seek bar and as elapsed-time text. While the service is
 * playing, it posts the activity's timeTicker to run again one second later, so updates repeat
 * until playback stops. With no seek bar, only the text is updated.
 */
package com.mivorio.dev260045.app472730;

final class ProgressUpdater103628 implements Runnable {

    public void run() {
        if(radio.audioService == null)
            return;
        if(radio.seekBar != null) {
            int position = radio.audioService.getPosition();
            // -1 from getPosition is shown as 0:00.
            if(position != -1) {
                radio.seekBar.setProgress(position);
                radio.setTimeText(TimeFormat.format(position));
            } else {
                radio.seekBar.setProgress(position);
                radio.setTimeText("0:00");
            }
            // Reposting only while playing ends the cycle when playback pauses or stops, so the
            // ticker has to be posted again to restart it.
            if(radio.audioService.isPlaying())
                radio.seekBar.postDelayed(radio.timeTicker, 1000L);
        } else {
            int position = radio.audioService.getPosition();
            if(position != -1)
                radio.setTimeText(TimeFormat.format(position));
            else
                radio.setTimeText("0:00");
            // The time view is the only host left to post on, so the repost is skipped when it is
            // null.
            if(radio.timeCurrentView != null && radio.audioService.isPlaying())
                radio.timeCurrentView.postDelayed(radio.timeTicker, 1000L);
        }
    }

    final Radio103628 radio;

    ProgressUpdater103628(Radio103628 radio2) {
        super();
        radio = radio2;
    }
}
