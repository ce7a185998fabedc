/*
 * Registers two share targets for one text intent, then checks the chooser built by
 * ShareActionProvider and the ranking kept by ActivityChooserModel. Choices are written to a
 * history file in the app's files directory. A chooser built later reads that file back, so its
 * default button depends on earlier choices. The model test checks how older choices weigh less
 * and how setDefaultActivity reorders the targets.
 */
package com.mivorio.dev260045.app472730;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {
    private Activity activity;
    /**
     * The same intent instance is used both to register the targets and to share, so the package
     * manager resolves it to exactly those two.
     */
    private final Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Listening");

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The action bar inflates its action views with the widget theme, Theme.Sherlock.
        activity.setTheme(R.style.Theme_Sherlock);
        // Registration order, mail then chat, is the order the list shows while there is no
        // history.
        for (String name : new String[] {"com.example.mail", "com.example.chat"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = name;
            info.activityInfo.name = name + ".Share";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = name;
            // A plain label spares the chooser a resource lookup.
            info.nonLocalizedLabel = name;
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, info);
        }
    }

    /**
     * Each call builds a new provider, but with the same history file, so choices from earlier
     * calls carry over.
     */
    private ActivityChooserView showChooser() {
        ShareActionProvider provider = new ShareActionProvider(activity);
        provider.setShareHistoryFileName("share_history.xml");
        provider.setShareIntent(send);
        ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
        activity.setContentView(view);
        // Idling lets the chooser finish loading the targets and the history before the test reads
        // the view.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void listsTheTargetsAndTheChosenOneBecomesTheDefault() throws Exception {
        ActivityChooserView view = showChooser();
        // With no history there is no default, so only the overflow button shows.
        assertEquals(View.GONE, view.mDefaultActivityButton.getVisibility());
        view.mExpandActivityOverflowButton.performClick();
        ListView list = view.getListPopupWindow().getListView();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("com.example.chat", ((ResolveInfo) list.getAdapter().getItem(1)).activityInfo.packageName);

        // Chooses position 1, the chat target, which starts it and records the choice.
        list.performItemClick(null, 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.example.chat.Share", started.getComponent().getClassName());
        assertEquals("Listening", started.getStringExtra(Intent.EXTRA_TEXT));
        File history = new File(activity.getFilesDir(), "share_history.xml");
        // The history stores the component as package/class.
        assertTrue(new String(Files.readAllBytes(history.toPath()), "UTF-8").contains("com.example.chat/com.example.chat.Share"));

        view = showChooser();
        // The one recorded choice makes chat the default, so the default button now shows.
        assertEquals(View.VISIBLE, view.mDefaultActivityButton.getVisibility());
        view.mDefaultActivityButton.performClick();
        assertEquals("com.example.chat.Share", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void olderChoicesCountLessAndSetDefaultPutsAnActivityFirst() {
        ActivityChooserModel model = new ActivityChooserModel(activity, "share_history.xml");
        model.setIntent(send);
        // Position 0 is mail, registered first; position 1 is chat.
        model.chooseActivity(0);
        model.chooseActivity(0);
        model.chooseActivity(1);
        // Newest first: chat 1.0 against mail 0.95 + 0.9025.
        assertEquals("com.example.mail", model.getDefaultActivity().activityInfo.packageName);
        model.chooseActivity(1);
        // chat 1.0 + 0.95 against mail 0.9025 + 0.857375.
        assertEquals("com.example.chat", model.getDefaultActivity().activityInfo.packageName);
        // Position 1 is now mail, since chat leads; setting it as default moves mail to the front.
        model.setDefaultActivity(1);
        assertEquals("com.example.mail", model.getDefaultActivity().activityInfo.packageName);
    }
}
