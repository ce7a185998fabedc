/*
 * Broadcast receiver for the ringtone service's success and error broadcasts, registered by the
 * radio activity in onStart and unregistered in onStop. It reads the action but changes no state
 * in the activity.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {
  final Radio103568 radio;

  public SetRingtoneReceiver(Radio103568 radio) {
    super();
    this.radio = radio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();
    // neither broadcast needs any handling here
    if (!"com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET".equals(action)) {
      "com.mivorio.dev260045.app472730.SetRingtoneService.ERROR".equals(action);
    }
  }
}
