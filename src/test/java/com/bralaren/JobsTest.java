package com.bralaren;

import static com.bralaren.AppStart.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One test for each job of JOBS.md, through the app as it is joined. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    @Before
    public void setUp() throws Exception {
        setUpHost(sampleRows());
    }

    @After
    public void tearDown() {
        provider.shutdown();
    }

    /**
     * Reads only the rows the adapter shows, so contacts hidden by the filter are not included.
     */
    static List<String> names(Activity main) {
        ContactAdapter adapter = adapter(main);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(adapter.getItem(i).getName());
        return names;
    }

    static ContactAdapter adapter(Activity main) {
        return (ContactAdapter)((ListView)main.findViewById(R.id.myListView)).getAdapter();
    }

    /** Picks a drawer item and returns its title afterwards. */
    static String pick(Activity main, int id) {
        NavigationView drawer = main.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(id, 0);
        // The title is read after the action because the drawer handlers rename their own item,
        // e.g. to "Showing: selected".
        return drawer.getMenu().findItem(id).getTitle().toString();
    }

    static AlertDialog lastDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static String dialogTitle() {
        // Null when no dialog has been shown yet.
        return lastDialog() == null ? null : shadowOf(lastDialog()).getTitle().toString();
    }

    /** Taps delete, confirms, and waits for the task's message (the progress dialog comes first). */
    static void deleteSelected(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.delete_contact).performClick();
        // Every caller has exactly two contacts selected at this point, so the confirm title is
        // fixed.
        assertEquals("Delete 2 contacts", dialogTitle());
        lastDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Either title ends the wait: "Done" after a deletion, "Warning" after a failed backup.
        waitUntil(() -> Arrays.asList("Done", "Warning").contains(dialogTitle()));
    }

    static int rowsOf(long contactId) {
        // Counts every data row of the contact, phones and addresses alike; try-with-resources
        // closes the cursor.
        try (Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                null, "contact_id = ?", new String[] {"" + contactId}, null)) {
            return rows.getCount();
        }
    }

    @Test
    public void startAsksForPermissionsAndLoadsWhenGranted() throws Exception {
        MainActivity main = startMain();
        // The order of the requested permissions is checked as well as their names.
        assertEquals(Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.WRITE_CONTACTS"),
                Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        assertEquals(5, ((NavigationView)main.findViewById(R.id.navigation_view)).getMenu().size());
        // accountMap keys join account name and type with "+"; this one is the work account seeded
        // by setUpHost.
        assertTrue(MainActivity.accountMap.containsKey("work@example.com+" + WORK_TYPE));
        assertTrue(MainActivity.accountMap.containsKey("PHONE+com.android.localphone"));
    }

    @Test
    public void deniedPermissionsStopDeleteAndRecover() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The request code with empty arrays, as when the request is cancelled, must leave
        // permissions not granted.
        main.onRequestPermissionsResult(124, new String[0], new int[0]); // request cancelled
        assertFalse(App.isPermissionGranted());
        // A real denial follows, after which both delete and the recover item must refuse with the
        // same toast.
        answerPermissions(main, false);
        main.findViewById(R.id.delete_contact).performClick();
        assertEquals("Some Permission is Denied", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion cannot pass on the earlier toast.
        ShadowToast.reset();
        pick(main, R.id.recover);
        assertEquals("Some Permission is Denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void findsDuplicates() throws Exception {
        MainActivity main = startMain();
        // Name order is the default.
        assertEquals(Arrays.asList("Alice S.", "Alice Smith", "Bob Brown", "Robert Brown"), names(main));
        assertEquals("Found 2 Duplicate Contacts", shadowOf(lastDialog()).getMessage().toString());
    }

    @Test
    public void tapAndSelectMenuChangeTheSelection() throws Exception {
        MainActivity main = startMain();
        // The two merged contacts start selected.
        assertEquals(2, adapter(main).getSelectedCount());
        // Row 0 is Alice S., one of the two selected at start, so the tap deselects it.
        shadowOf((ListView)main.findViewById(R.id.myListView)).performItemClick(0);
        assertEquals(1, adapter(main).getSelectedCount());
        // The first pick of the select item clears the selection, and the second selects all four
        // rows.
        pick(main, R.id.select_contact);
        assertEquals(0, adapter(main).getSelectedCount());
        pick(main, R.id.select_contact);
        assertEquals(4, adapter(main).getSelectedCount());
    }

    @Test
    public void showMenuShowsSelectedThenAll() throws Exception {
        MainActivity main = startMain();
        // The selected rows are the merged contacts, Alice S. and Robert Brown.
        assertEquals("Showing: selected", pick(main, R.id.show_contact));
        assertEquals(Arrays.asList("Alice S.", "Robert Brown"), names(main));
        assertEquals("Showing: all", pick(main, R.id.show_contact));
        assertEquals(4, names(main).size());
    }

    @Test
    public void sortMenuSortsByNumberThenByName() throws Exception {
        MainActivity main = startMain();
        assertEquals("Sorted by number", pick(main, R.id.sort_contact));
        // Waits for the new order to appear instead of reading it at once.
        waitUntil(() -> names(main).get(0).equals("Bob Brown"));
        assertEquals(Arrays.asList("Bob Brown", "Robert Brown", "Alice Smith", "Alice S."), names(main));
        assertEquals("Sorted by name", pick(main, R.id.sort_contact));
        waitUntil(() -> names(main).get(0).equals("Alice S."));
        assertEquals(Arrays.asList("Alice S.", "Alice Smith", "Bob Brown", "Robert Brown"), names(main));
    }

    @Test
    public void deleteBacksUpThenDeletes() throws Exception {
        MainActivity main = startMain();
        ListView list = main.findViewById(R.id.myListView);
        // Position 1 is off at start and position 3 is on, so after both taps two are still
        // selected: Alice S. and Alice Smith.
        shadowOf(list).performItemClick(1); // Alice Smith on
        shadowOf(list).performItemClick(3); // Robert Brown off
        deleteSelected(main);
        File backup = new File(Environment.getExternalStorageDirectory(), "0000.vcf");
        assertEquals("Deleted 2 contacts and saved in " + backup.getPath(), shadowOf(lastDialog()).getMessage().toString());
        // Cards come in list order for the deleted contacts only; the comma in the address is
        // escaped, and a contact without an address gets no ADR line.
        assertEquals("BEGIN:VCARD\r\nVERSION:3.0\r\nN:;Alice S.;;;\r\nFN:Alice S.\r\nTEL;TYPE=CELL:3331112222\r\nEND:VCARD\r\n"
                + "BEGIN:VCARD\r\nVERSION:3.0\r\nN:;Alice Smith;;;\r\nFN:Alice Smith\r\nTEL;TYPE=HOME:061234\r\n"
                + "TEL;TYPE=CELL:3331112222\r\nADR;TYPE=HOME:;;Via Roma 1\\, Milano;;;;\r\nEND:VCARD\r\n",
                new String(Files.readAllBytes(backup.toPath()), StandardCharsets.UTF_8));
        // Both deleted contacts lose every data row.
        assertEquals(0, rowsOf(1) + rowsOf(2));
        // With both partners gone, the Alice pair leaves the list entirely.
        assertEquals(Arrays.asList("Bob Brown", "Robert Brown"), names(main));
    }

    @Test
    public void recoverBrowsesAndOpensBackups() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // notes.txt must be filtered out, while the folder with its own vcf lets the test walk
        // into a subfolder.
        new File(root, "a.vcf").createNewFile();
        new File(root, "notes.txt").createNewFile();
        new File(root, "old").mkdir();
        new File(root, "old/b.vcf").createNewFile();
        MainActivity main = startMain();
        pick(main, R.id.recover);
        RecoverActivity recover = Robolectric.buildActivity(RecoverActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView files = recover.findViewById(R.id.filePickerView);
        // The listing holds a.vcf and old but not notes.txt, with the parent of the root last.
        assertEquals(Arrays.asList(new File(root, "a.vcf"), new File(root, "old"), root.getParentFile()),
                Arrays.asList(files.getItemAtPosition(0), files.getItemAtPosition(1), files.getItemAtPosition(2)));
        assertEquals(3, files.getCount());
        // Entering old leaves b.vcf and its parent.
        shadowOf(files).performItemClick(1);
        assertEquals(2, files.getCount());
        // Opening a vcf starts a view intent on its file URI instead of reading the file.
        shadowOf(files).performItemClick(0);
        Intent view = shadowOf(recover).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/x-vcard", view.getType());
        assertEquals(Uri.fromFile(new File(root, "old/b.vcf")), view.getData());
    }

    @Test
    public void settingsAccountFiltersTheList() throws Exception {
        MainActivity main = startMain();
        pick(main, R.id.settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        Spinner spinner = settings.findViewById(R.id.accountSpinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Picks the spinner entry whose Account2 name matches the seeded work account.
            if ("work@example.com".equals(((Account2)spinner.getItemAtPosition(i)).getName()))
                spinner.setSelection(i);
        }
        // Waits until the selection has reached the static preferredAccount.
        waitUntil(() -> SettingsActivity.preferredAccount != null);
        settings.findViewById(R.id.imageIcon).performClick();
        assertTrue(settings.isFinishing());
        // Delivers the settings result to MainActivity by hand, which then reloads the list.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        // Only the two contacts of the work account remain after the reload.
        waitUntil(() -> names(main).size() == 2);
        assertEquals(Arrays.asList("Bob Brown", "Robert Brown"), names(main));
        // The chosen account is also saved in the default preferences as name+type.
        assertEquals("work@example.com+" + WORK_TYPE,
                PreferenceManager.getDefaultSharedPreferences(main).getString("PREFACCOUNTSAVE", null));
    }

    @Test
    public void fourTapsOnTheVersionSendTheReport() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Four taps on the report view are what start ReportActivity.
        for (int i = 0; i < 4; i++)
            settings.findViewById(R.id.report).performClick();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // The intent is started some time after setup, hence the wait.
        waitUntil(() -> shadowOf(report).peekNextStartedActivity() != null);
        // The started intent wraps the email intent in EXTRA_INTENT, as a chooser does.
        Intent email = shadowOf(report).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("version: 1\r\n"));
        // The attachment URI carries a file path, and that file must exist.
        File log = new File(((Uri)email.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("log.txt", log.getName());
        assertTrue(log.exists());
        assertTrue(report.isFinishing());
    }
}
