/*
 * Makes the current-time view blink by switching it between visible and invisible each time it
 * runs, with the activity's loadingMetadata flag holding the phase.
 */
package com.mivorio.dev260045.app472730;

final class BlinkTask2 implements Runnable {

    public void run() {
        if(radio.timeCurrentView != null) {
            // setVisibility(0) is View.VISIBLE and 4 is View.INVISIBLE. The flag is inverted
            // afterwards, so a true flag shows the view on this run and hides it on the next.
            if(radio.loadingMetadata)
                radio.timeCurrentView.setVisibility(0);
            else
                radio.timeCurrentView.setVisibility(4);
            boolean flag;
            if(!radio.loadingMetadata)
                flag = true;
            else
                flag = false;
            radio.loadingMetadata = flag;
        }
    }

    final Radio103628 radio;

    BlinkTask2(Radio103628 radio2) {
        super();
        radio = radio2;
    }
}
