/*
 * Makes the current-time view blink by switching it between visible and invisible each time it
 * runs, with the activity's shouldBlink flag holding the phase.
 */
package com.mivorio.dev260045.app472730;

final class BlinkTaskAlt implements Runnable {

    final Radio103632 radio;

    BlinkTaskAlt(Radio103632 radio) {
        super();
        this.radio = radio;
    }

    public void run() {
        if(radio.currentTimeView != null) {
            // 0 is View.VISIBLE and 4 is View.INVISIBLE. The flag is inverted right after, so true
            // shows the view now and false hides it on the next run.
            if(radio.shouldBlink)
                radio.currentTimeView.setVisibility(0);
            else
                radio.currentTimeView.setVisibility(4);
            boolean flag;
            if(!radio.shouldBlink)
                flag = true;
            else
                flag = false;
            radio.shouldBlink = flag;
        }
    }
}
