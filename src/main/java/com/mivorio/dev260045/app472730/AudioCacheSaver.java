/*
 * Service that writes a cache map, received as a Parcelable extra, to a private app file and
 * broadcasts the result within the app's own package.
 */
package com.mivorio.dev260045.app472730;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.DataOutputStream;

/**
 * Writes the AUDIO_CACHE map to the app's private file FILENAME and broadcasts SAVED, or ERROR
 * when it cannot.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final String filename = intent.getStringExtra("com.mivorio.dev260045.app472730.extra.FILENAME");
        final AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev260045.app472730.extra.AUDIO_CACHE");
        // Stays ERROR when the map or the file name is missing or empty, or when writing or
        // closing fails.
        String result = "ERROR";
        if ((cache != null) && (filename != null) && (filename.length() > 0)) {
            try {
                final DataOutputStream out = new DataOutputStream(openFileOutput(filename, MODE_PRIVATE));
                try {
                    cache.write(out);
                } finally {
                    out.close();
                }
                // Set only after close returns, so SAVED means the bytes reached the file.
                result = "SAVED";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        final Intent reply = new Intent("com.mivorio.dev260045.app472730.AudioCacheSaver.broadcast." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        reply.setPackage(getPackageName());
        // The file name is echoed back, even when null, so receivers can match the reply to their
        // request.
        reply.putExtra("com.mivorio.dev260045.app472730.extra.FILENAME", filename);
        sendBroadcast(reply);
    }
}
