/*
 * Broadcast receiver with a field for the radio activity; its onReceive body is empty.
 */
package com.mivorio.dev260045.app472730;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheServiceReceiver extends BroadcastReceiver {
  Radio103568 radio;

  @Override
  public void onReceive(Context context, Intent intent) {
  }
}
