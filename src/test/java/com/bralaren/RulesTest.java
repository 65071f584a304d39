/*
 * Checks the duplicate rules directly on DuplicateContactsLoader with small hand-made rows, and
 * the outcomes of deletion through the app. Each test seeds its own rows, since setUp here only
 * resets settings, and tearDown relies on that seeding.
 */
package com.bralaren;

import static com.bralaren.AppStart.*;
import static com.bralaren.JobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The rules that finding and deleting duplicates rest on, and the error paths of deletion. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    @Before
    public void setUp() {
        // Other tests' settings stay in these statics; the loader reads them directly.
        SettingsActivity.removePrefix = false;
        SettingsActivity.preferredAccount = null;
    }

    @After
    public void tearDown() {
        provider.shutdown();
    }

    /**
     * Runs the loader synchronously and keys its result by name, so test rows need distinct names;
     * a later contact with the same name would replace an earlier one.
     */
    static Map<String, Contact> findDuplicates() {
        Map<String, Contact> byName = new HashMap<String, Contact>();
        for (Contact c : new DuplicateContactsLoader(RuntimeEnvironment.getApplication()).findDuplicates())
            byName.put(c.getName(), c);
        return byName;
    }

    @Test
    public void contactsContainedInAnotherFoldIntoIt() {
        // A has numbers 1 and 2, B has 1, 2 and 3, C has 1, and D has 4. A and C are contained in
        // B, so both are merged and B keeps them; D shares nothing.
        setUpHost(Arrays.asList("1\tA\tphone\t1\t2\t\t\t", "1\tA\tphone\t2\t2\t\t\t",
                "2\tB\tphone\t1\t2\t\t\t", "2\tB\tphone\t2\t2\t\t\t", "2\tB\tphone\t3\t2\t\t\t",
                "3\tC\tphone\t1\t2\t\t\t", "4\tD\tphone\t4\t2\t\t\t"));
        Map<String, Contact> found = findDuplicates();
        assertTrue(found.get("A").isMerged() && found.get("C").isMerged());
        assertFalse(found.get("B").isMerged());
        assertTrue(found.get("A").isDuplicate() && found.get("B").isDuplicate() && found.get("C").isDuplicate());
        assertFalse(found.get("D").isDuplicate());
    }

    @Test
    public void prefixMattersOnlyWhenTheSwitchIsOff() throws Exception {
        setUpHost(sampleRows());
        // With prefixes kept, Carol W. has no partner.
        assertFalse(findDuplicates().get("Carol W.").isDuplicate());
        SettingsActivity.removePrefix = true;
        Map<String, Contact> found = findDuplicates();
        assertTrue(found.get("Carol W.").isDuplicate() && found.get("Carol White").isDuplicate());
    }

    @Test
    public void failedBackupDeletesNothing() throws Exception {
        setUpHost(sampleRows());
        File blocker = new File(Environment.getExternalStorageDirectory(), "blocker");
        blocker.createNewFile();
        // The new storage root lies under a regular file, so the backup file cannot be created
        // there.
        ShadowEnvironment.setExternalStorageDirectory(new File(blocker, "sdcard").toPath());
        MainActivity main = startMain();
        deleteSelected(main);
        assertEquals("Warning", dialogTitle());
        assertTrue(shadowOf(lastDialog()).getMessage().toString().startsWith("Error saving"));
        // Contacts 2 and 4, the two selected at start, keep their rows: a failed backup deletes
        // nothing.
        assertEquals(2, rowsOf(2) + rowsOf(4));
    }

    @Test
    public void withBackupOffNoFileIsWrittenAndPartnersLeaveTheList() throws Exception {
        setUpHost(sampleRows());
        // Backup is turned off through the SAVESDCARD preference before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("SAVESDCARD", false).commit();
        MainActivity main = startMain();
        deleteSelected(main);
        assertEquals("Deleted 2 contacts", shadowOf(lastDialog()).getMessage().toString());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "0000.vcf").exists());
        assertEquals(0, rowsOf(2) + rowsOf(4));
        // Deleting Alice S. and Robert Brown leaves their partners without duplicates, so
        // Contact.saveChanges and the adapter's refresh together empty the list.
        assertEquals(List.of(), names(main));
    }
}
