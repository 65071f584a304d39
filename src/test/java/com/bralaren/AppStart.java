/*
 * Holds the host setup shared by the Robolectric tests, which import its static helpers. The
 * helpers seed the contacts provider and account manager, start MainActivity, answer its
 * permission request, and pump the main looper until the loader has delivered. Tests call
 * setUpHost before startMain, and tearDown shuts down the provider that setUpHost stored in the
 * static field. The start method only prints what the screen shows and asserts nothing beyond the
 * helpers' own waits.
 */
package com.bralaren;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import contactsprovider.ContactsProviderStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the app the way a device would under Robolectric, and prints what the screen shows. Not
 * a test: `mvn test -Dtest=AppStart` runs it. Its host steps are shared with the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    static final String WORK_TYPE = "com.example.work";
    /**
     * Static so the helpers and every test class's tearDown reach the same provider; each test
     * must run setUpHost first so tearDown shuts down the provider of that test.
     */
    static ContactsProviderStub provider;

    /** Registers the contacts provider stand-in, seeded with tab-separated rows as in stubs/contacts.tsv. */
    static void setUpHost(List<String> rows) {
        provider = Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        for (String row : rows) {
            if (row.startsWith("#"))
                continue;
            // The -1 limit keeps trailing empty fields, so a row ending in three tabs still gives
            // eight fields; the default split would drop them and f[5] would be out of bounds.
            String[] f = row.split("\t", -1);
            ContentValues v = new ContentValues();
            v.put("contact_id", Long.parseLong(f[0]));
            v.put("display_name", f[1]);
            // Columns are contact id, display name, kind, data1 to data3, account name and account
            // type; any kind other than "phone" is stored as a postal address.
            v.put("mimetype", "phone".equals(f[2]) ? ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    : ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            v.put("data1", f[3]);
            v.put("data2", f[4]);
            v.put("data3", f[5]);
            v.put("account_name", f[6]);
            v.put("account_type", f[7]);
            RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, v);
        }
        AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
        // This work account and its type are what the accountMap and settings tests look for.
        shadowOf(am).addAuthenticator(WORK_TYPE);
        shadowOf(am).addAccount(new Account("work@example.com", WORK_TYPE));
    }

    static List<String> sampleRows() throws Exception {
        return Files.readAllLines(Paths.get("stubs", "contacts.tsv"));
    }

    /**
     * Answers the permission request that MainActivity made at its start, as the user would, and
     * grants or denies the permissions on the device too.
     */
    static void answerPermissions(MainActivity main, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // One result per requested permission, all carrying the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant)
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Runs the main looper until the condition holds; the loader and tasks work on other threads. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about ten seconds, before failing.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Idling runs what other threads posted to the main thread, such as the loader's
            // result.
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("timed out");
    }

    /**
     * Starts MainActivity through its lifecycle, grants what it asks for and waits until loader 1
     * has filled the list.
     */
    static MainActivity startMain() throws InterruptedException {
        // setup() drives the activity through create, start and resume.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerPermissions(main, true);
        ListView list = main.findViewById(R.id.myListView);
        // Times out if the seeded rows give no duplicates, since the list then stays empty.
        waitUntil(() -> list.getCount() > 0);
        return main;
    }

    @After
    public void tearDown() {
        provider.shutdown();
    }

    @Test
    public void start() throws Exception {
        setUpHost(sampleRows());
        MainActivity main = startMain();
        System.out.println("Toolbar: " + ((Toolbar)main.findViewById(R.id.toolbar)).getTitle());
        ListView list = main.findViewById(R.id.myListView);
        // Asks the adapter for a fresh view of each row and prints its text on one line.
        for (int i = 0; i < list.getCount(); i++) {
            TextView text = list.getAdapter().getView(i, null, list).findViewById(R.id.contactText);
            System.out.println("Row " + i + ": " + text.getText().toString().replace('\n', ' '));
        }
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Message: " + shadowOf(message).getTitle() + ": " + shadowOf(message).getMessage());
    }
}
