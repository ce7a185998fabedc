package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** BroadcastReceiver for SetRingtoneService intents.
 * 
 * The radio list takes no action on them.
 */
public class Radio103632$SetRingtoneReceiver extends BroadcastReceiver {
	/** Owner. */
    final Radio103632 radio;
    
    public Radio103632$SetRingtoneReceiver(final Radio103632 owner) {
        super();
        this.radio = owner;
    }
    @Override
    public void onReceive(final Context context, final Intent intent) {
		String action = intent.getAction();
        // Both results are received but cause no change on this screen.
        if ("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Nothing to do once the sound is set.
        } else if ("com.mivorio.dev260045.app472730.SetRingtoneService.ERROR".equals(action)) {
            // Errors are not shown here.
        }
    }
}
