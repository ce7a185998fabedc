/*
 * Each request runs on the IntentService worker thread: onHandleIntent reads the extras, copyAudio
 * writes the audio to a file, addToMediaStore registers that file and returns its content URI, and
 * that URI is then set as the default for the type. The caller learns the outcome only from the
 * broadcast, so it needs a receiver for both reply actions.
 */
package com.mivorio.dev260045.app472730;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets AUDIO_ITEM as the ringtone, notification or alarm sound (RINGTONE_TYPE, a
 * RingtoneManager.TYPE_*): copies its audio (the asset under AUDIO_FOLDER, the file the audio
 * cache holds for it, or else its URL) to the type's public directory on external storage, adds
 * the copy to the media store and makes it the type's default sound. Broadcasts RINGTONE_SET, or
 * ERROR when a step fails.
 */
public class SetRingtoneService extends IntentService {
    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        final AudioItem item = intent.getParcelableExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_ITEM");
        final String folder = intent.getStringExtra("com.mivorio.dev260045.app472730.SetRingtoneService.AUDIO_FOLDER");
        // A missing RINGTONE_TYPE extra falls back to TYPE_RINGTONE.
        final int type = intent.getIntExtra("com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        // The result stays ERROR unless the check below passes, so a null item, an exception in
        // any step, or a default that does not read back all broadcast ERROR.
        String result = "ERROR";
        if (item != null) {
            try {
                final File file = copyAudio(item, folder, type);
                final Uri uri = addToMediaStore(file, item, type);
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                // The new default is read back and compared, since setActualDefaultRingtoneUri
                // returns nothing to confirm success.
                if (uri.equals(RingtoneManager.getActualDefaultRingtoneUri(this, type))) {
                    result = "RINGTONE_SET";
                }
            } catch (IOException | RuntimeException e) {
                // Failures are only logged here; a file already copied stays on disk.
                e.printStackTrace();
            }
        }
        // The action is the prefix plus the result, for example
        // "com.mivorio.dev260045.app472730.SetRingtoneService.RINGTONE_SET".
        final Intent reply = new Intent("com.mivorio.dev260045.app472730.SetRingtoneService." + result);
        reply.addCategory(Intent.CATEGORY_DEFAULT);
        // Restricting the package keeps the reply within this app's receivers.
        reply.setPackage(getPackageName());
        sendBroadcast(reply);
    }

    private File copyAudio(final AudioItem item, final String folder, final int type) throws IOException {
        final String uri = item.getUri();
        // The cache path is computed for every item but used only when the item is not an asset.
        final String cached = new AudioCacheMap().createFilePath(uri);
        final InputStream in;
        // Sources are tried in order: asset, then the cached file, then the network; an asset is
        // opened at folder + "/" + uri, so "sounds" and "bell.mp3" give "sounds/bell.mp3".
        if (item.isAsset()) {
            in = getAssets().open(folder + "/" + uri);
        } else if (new File(cached).exists()) {
            in = new FileInputStream(cached);
        } else {
            in = new URL(uri).openStream();
        }
        // TYPE_NOTIFICATION goes to the notifications directory, TYPE_ALARM to alarms, and any
        // other value to ringtones.
        final String directory = (type == RingtoneManager.TYPE_NOTIFICATION) ? Environment.DIRECTORY_NOTIFICATIONS
                : (type == RingtoneManager.TYPE_ALARM) ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        final File dir = Environment.getExternalStoragePublicDirectory(directory);
        // The mkdirs result is ignored; if the directory cannot be made, opening the output stream
        // throws and the ERROR path runs.
        dir.mkdirs();
        // The file is named by the URI's last path segment, so "a/b.mp3" becomes "b.mp3", and an
        // earlier file of that name is overwritten.
        final File file = new File(dir, Uri.parse(uri).getLastPathSegment());
        // The nested finally blocks close the output before the input, and close the input even
        // when the output cannot be opened.
        try {
            final OutputStream out = new FileOutputStream(file);
            try {
                final byte[] buffer = new byte[8192];
                int count;
                // Copies in 8192-byte chunks until read returns -1 at end of stream.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return file;
    }

    /** Replaces any earlier media store entry of the file. */
    private Uri addToMediaStore(final File file, final AudioItem item, final int type) {
        final String path = file.getAbsolutePath();
        // The content table is chosen from the path, internal or external storage.
        final Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
        getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        // An empty item title falls back to the file name.
        values.put(MediaStore.MediaColumns.TITLE, (item.getTitle().length() > 0) ? item.getTitle() : file.getName());
        // The MIME type is guessed from the file extension and can be null for an unknown one.
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
        // For the three known types exactly one of these flags is true; any other type leaves all
        // three false.
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        final Uri uri = getContentResolver().insert(table, values);
        // insert signals refusal with null; throwing routes it to the ERROR broadcast.
        if (uri == null) {
            throw new IllegalStateException("Media store refused " + path);
        }
        return uri;
    }
}
