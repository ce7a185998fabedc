/*
 * Flips currentTimeView between shown and hidden on each run, using loadingFlag to choose which.
 * If the view is null, the flag is left as it is.
 */
package com.mivorio.dev260045.app472730;

import android.view.View;

/**
 * Runnable that blinks the current time view
 */
final class ToggleVisibilityRunnable implements Runnable {
 final Radio103649 radio;

 ToggleVisibilityRunnable(Radio103649 radio) {
   this.radio = radio;
 }

 public final void run() {
   if (this.radio.currentTimeView != null) {
     // Starting with loadingFlag true, the view becomes visible and the flag turns false, so the
     // following run hides it.
     if (this.radio.loadingFlag) {
       this.radio.currentTimeView.setVisibility(View.VISIBLE);
     } else {
       this.radio.currentTimeView.setVisibility(View.INVISIBLE);
     }

     // toggle flag
     this.radio.loadingFlag = !this.radio.loadingFlag;
   }
 }
}
