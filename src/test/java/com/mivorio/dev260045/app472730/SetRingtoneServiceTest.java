/*
 * Runs SetRingtoneService against an in-memory media store and an asset package built at test
 * time. Each case reads back the last broadcast the service sent. A found asset is copied into the
 * public notifications directory and becomes the default notification sound; a missing one yields
 * the error broadcast.
 */
package com.mivorio.dev260045.app472730;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Prefix shared by the service's intent extras and its broadcast actions.
     */
    private static final String P = "com.mivorio.dev260045.app472730.SetRingtoneService.";
    /**
     * Asset content; the copy on disk must match these bytes exactly.
     */
    private static final byte[] TONE = { 'R', 'I', 'F', 'F', 9, 8, 7, 6 };

    private final Application app = RuntimeEnvironment.getApplication();

    /** The media store as far as RingtoneManager uses it: rows kept in memory, files on disk. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * Row ids are list positions plus one, so the first insert gets id 1.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // With one earlier row, this insert is the second and returns the URI with id 2.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        private ContentValues row(Uri uri) {
            // An id that was never handed out throws IndexOutOfBoundsException here rather than
            // returning null.
            return rows.get((int) ContentUris.parseId(uri) - 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The projection, selection and sort order are ignored; the cursor always has one row
            // holding only the file path.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
            cursor.addRow(new Object[] { row(uri).getAsString(MediaStore.MediaColumns.DATA) });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The MIME type comes from whatever the service put in the inserted row.
            return row(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // RingtoneManager reads the sound through this file, opened read-only at the stored
            // path.
            return ParcelFileDescriptor.open(new File(row(uri).getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever deleted, so earlier rows keep their ids.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Updates are accepted but change nothing.
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Without a mounted state, external storage would be reported as unavailable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registered under the media store authority, so every media store call from the service
        // and from RingtoneManager reaches the in-memory rows.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // The build packs no assets: the test adds an asset package holding radio103522/tone.wav.
        File assets = File.createTempFile("assets", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(assets))) {
            // Entries sit under assets/, and the folder name matches the AUDIO_FOLDER extra that
            // setAsSound sends.
            zip.putNextEntry(new ZipEntry("assets/radio103522/tone.wav"));
            zip.write(TONE);
        }
        assets.deleteOnExit();
        // The zip is added as an extra asset package, so the app's asset manager can open
        // radio103522/tone.wav.
        app.getAssets().addAssetPath(assets.getPath());
    }

    /**
     * Runs the service once for the given asset name and returns the action of the last broadcast
     * it sent.
     */
    private String setAsSound(String uri) {
        AudioItem item = new AudioItem(uri, "Tone", "", PlaybackType.ASSET, "", "", "");
        Intent intent = new Intent(app, SetRingtoneService.class)
                .putExtra(P + "AUDIO_ITEM", item)
                .putExtra(P + "AUDIO_FOLDER", "radio103522")
                .putExtra(P + "RINGTONE_TYPE", RingtoneManager.TYPE_NOTIFICATION);
        // onHandleIntent is called on the test thread, so all of the service's work is done by the
        // time it returns.
        Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        // Idling the main looper delivers anything the service posted before broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Fails with an exception if the service sent no broadcast at all.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void copiesAnAssetAndMakesItTheNotificationSound() throws Exception {
        assertEquals(P + "RINGTONE_SET", setAsSound("tone.wav"));
        // The copy keeps the asset's file name inside the public notifications directory.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_NOTIFICATIONS), "tone.wav");
        assertArrayEquals(TONE, Files.readAllBytes(copy.toPath()));
        // The default notification URI must point at the media store row the service inserted,
        // whose path is the copy's.
        Uri sound = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        try (Cursor row = app.getContentResolver().query(sound, null, null, null, null)) {
            row.moveToFirst();
            assertEquals(copy.getAbsolutePath(), row.getString(0));
        }
    }

    @Test
    public void aMissingFileGivesError() {
        // No asset of that name exists in the package, so the service reports an error rather than
        // success.
        assertEquals(P + "ERROR", setAsSound("missing.wav"));
    }
}
