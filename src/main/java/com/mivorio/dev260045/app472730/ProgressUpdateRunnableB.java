/*
 * Copies the player's position into Radio103615's seek bar and time text. While the player is
 * playing it posts seekUpdater again one second later, so updates stop once playback pauses or
 * stops. Without a seek bar only the text is updated. Nothing happens at all without a bound
 * player.
 */
package com.mivorio.dev260045.app472730;

final class ProgressUpdateRunnableB implements Runnable {
    final Radio103615 radio;


    ProgressUpdateRunnableB(Radio103615 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if ( this.radio.audioService != null ) {
            int progress;
            if ( this.radio.seekBar != null ) {
                progress = this.radio.audioService.getPosition();
                // A position of -1 is shown as 0:00, while the seek bar is still given the raw -1.
                if ( progress != -1 ) {
                    this.radio.seekBar.setProgress( progress );
                    this.radio.setCurrentTimeText( TimeFormat.format( progress ) );
                } else {
                    this.radio.seekBar.setProgress( progress );
                    this.radio.setCurrentTimeText( "0:00" );
                }
                if ( this.radio.audioService.isPlaying() ) {
                    // The bar serves only as the view to post on. The 1000 ms delay gives one
                    // update per second.
                    this.radio.seekBar.postDelayed( this.radio.seekUpdater, 1000 );
                }
            } else {
                // currentTimeView is expected to exist on this path, because the repost below is
                // made through it.
                progress = this.radio.audioService.getPosition();
                if ( progress != -1 ) {
                    this.radio.setCurrentTimeText( TimeFormat.format( progress ) );
                } else {
                    this.radio.setCurrentTimeText( "0:00" );
                }
                if ( this.radio.audioService.isPlaying() ) {
                    this.radio.currentTimeView.postDelayed( this.radio.seekUpdater, 1000 );
                }
            }
        }
    }
}
