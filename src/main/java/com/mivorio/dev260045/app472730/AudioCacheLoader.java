package com.mivorio.dev260045.app472730;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.IOException;
import java.io.DataInputStream;

/**
 * Reads the map that AudioCacheSaver wrote to the app's private file FILENAME and broadcasts it
 * with LOADED as AUDIO_CACHE, or ERROR when it cannot. A file not written yet loads as an empty
 * map.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String filename = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.FILENAME");
        AudioCacheMap cache = null;
        if ((filename != null) && (filename.length() > 0)) {
            if (!new File(getFilesDir(), filename).exists()) {
                cache = new AudioCacheMap();
            } else {
                try {
                    final DataInputStream in = new DataInputStream(openFileInput(filename));
                    try {
                        cache = AudioCacheMap.read(in);
                    } finally {
                        in.close();
                    }
                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        final Intent reply = new Intent("com.mivorio.dev260045.app472730.AudioCacheLoader.broadcast." + ((cache != null) ? "LOADED" : "ERROR"));
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.setPackage(getPackageName());
        reply.putExtra("com.mivorio.dev260045.app472730.extra.FILENAME", filename);
        if (cache != null) {
            reply.putExtra("com.mivorio.dev260045.app472730.extra.AUDIO_CACHE", cache);
        }
        sendBroadcast(reply);
    }
}
