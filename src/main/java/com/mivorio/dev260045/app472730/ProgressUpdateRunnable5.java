/*
 * Pushes the audio service's current position into the seek bar and time text of Radio103649.
 * While audio plays, it schedules radio.positionUpdater to run again one second later. When
 * seekBar is null, only the time text changes. When audioService is null, the run does nothing and
 * schedules nothing.
 */
package com.mivorio.dev260045.app472730;

/**
 * Update progress of current song on the seekbar
 */
final class ProgressUpdateRunnable5 implements Runnable {
 final Radio103649 radio;

 ProgressUpdateRunnable5(Radio103649 _radio) {
  radio = _radio;
 }
 public final void run() {
   if (this.radio.audioService != null) {
     if (this.radio.seekBar != null) {
       int position = this.radio.audioService.getPosition();

       // getPosition returning -1 gives the text 0:00 instead of a formatted time.
       if (position != -1) {
         this.radio.seekBar.setProgress(position);
         Radio103649.setTimeText(this.radio, TimeFormat.format(position));
       } else {
         this.radio.seekBar.setProgress(position);
         Radio103649.setTimeText(this.radio, "0:00");
       }

       // Rescheduling depends on isPlaying at this moment, so a paused or stopped service ends the
       // one-second chain.
       if (this.radio.audioService.isPlaying()) {
         this.radio.seekBar.postDelayed(this.radio.positionUpdater, 1000);
       }
     } else {
       int position = this.radio.audioService.getPosition();
       if (position != -1) {
         Radio103649.setTimeText(this.radio, TimeFormat.format(position));
       } else {
         Radio103649.setTimeText(this.radio, "0:00");
       }

       if (this.radio.audioService.isPlaying()) {
         // Posting through currentTimeView instead of the seek bar keeps the chain going when
         // there is no seek bar.
         this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, 1000);
       }
     }
   }
 }
}
