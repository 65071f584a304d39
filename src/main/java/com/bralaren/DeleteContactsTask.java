/*
 * Deletes a list of contacts in the background, optionally exporting them to a backup file first,
 * and reports progress and outcome through MainActivity broadcasts. The export fills the first
 * half of the progress bar and the deletion fills the second half. A failed export sets failed,
 * which skips deletion entirely. A failed deletion batch is recorded, but the remaining batches
 * still run. The failed, savedFile and deletedCount fields carry the outcome from doInBackground
 * to showResult.
 */
package com.bralaren;

import android.content.ContentProviderOperation;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class DeleteContactsTask extends AsyncTask<Void, Void, Void> {
    
    private ArrayList<Contact> contacts;
    private boolean failed = false; // Default
    /**
     * Stays empty unless a backup path was obtained; showResult appends the path only when it is
     * non-empty.
     */
    private String savedFile = "";
    private int deletedCount = 0;
    
    
    public DeleteContactsTask(ArrayList<Contact> contacts) {
        this.contacts = contacts;
        failed = false;
        deletedCount = 0;
    }
    
    
    @Override
    protected Void doInBackground(Void... params) {
        String activityTitle = App.getContext().getResources().getString(R.string.deleting) + "...";
        String activityDescription = contacts.size() + " " + App.getContext().getResources().getString(R.string.contacts);
        final int batchCount = 10;
        // Ten contacts per batch, plus one: 25 contacts give 25 / 10 + 1 = 3 batches, covering
        // indices 0-9, 10-19 and 20-24.
        final int batches = (contacts.size() / batchCount + 1);
        
        if (contacts.size() == 0)
            return null;
        
        
        // Shared by both loops, so the progress throttle carries over from export to deletion.
        long last = 0;
        
        // Save contacts before deletion
        if (SettingsActivity.saveToSdCard) {
            boolean first = false;
            boolean write = false;
            FileOutputStream os = null;
            
            try {
                savedFile = MainActivity.nextBackupPath(); // GET
                os = new FileOutputStream(savedFile, false);
                for (int i = 0; i < contacts.size(); ++i) {
                    // The exporter's return value is fed back into the next call, so state carries
                    // from one contact to the next within the same stream.
                    first = ContactExporter.exportContact(App.getContext(), os, contacts.get(i), first);
                    write = true;
                    
                    long now = new Date().getTime();
                    if (now - last > 199) { // Update progress every 200 ms
                        // PROGRESS
                        MainActivity.sendProgressBroadcast(activityTitle, activityDescription, i / 2, contacts.size());
                        last = now;
                    }
                }
                os.close();
            } catch (Exception e) {
                // Errore irreversibile - nessun salvataggio
                failed = true;
                MainActivity.errorLog = "Error saving " + savedFile + " " + e.getMessage() + " " + Arrays.toString(e.getStackTrace());
                try {
                    if (os != null)
                        os.close();
                } catch (Exception ignored) {
                }
            }
            
            // A run that exported nothing also counts as a failure, so when saving is enabled no
            // contact is deleted without a backup.
            if ((!write) && (!failed)) {
                failed = true;
                MainActivity.errorLog = "Error saving contact to delete";
            }
        }
        
        
        if (!failed) {
            // Delete contacts
            String[] delArgs = new String[1];
            
            for (int i = 0; i < batches; ++i) {
                try {
                    
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                    
                    for (int j = i*batchCount; (j < (i+1)*batchCount) && (j < contacts.size()); ++j) {
                        delArgs[0] = "" + contacts.get(j).getId();
                        // Deleting RawContacts by CONTACT_ID removes every raw contact that
                        // belongs to that aggregated contact.
                        ops.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                                .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", delArgs)
                                .build());
                        // Counts each delete as it is queued, before applyBatch runs for the
                        // batch.
                        deletedCount++;
                    }
                    
                    // Each batch is applied on its own, so a failing batch does not undo batches
                    // already applied, and the catch lets the loop go on with the next one.
                    App.getContext().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                } catch(Exception e) {
                    if (!failed) {
                        failed = true; // First exception only
                        MainActivity.errorLog = App.getContext().getResources().getString(R.string.error_deleting) + " " + e.getMessage() + " " + Arrays.toString(e.getStackTrace());
                    }
                }
                
                long now = new Date().getTime();
                if (now - last > 199) { // Update progress every 200 ms
                    // PROGRESS
                    MainActivity.sendProgressBroadcast(activityTitle, activityDescription, contacts.size() / 2 + deletedCount / 2, contacts.size());
                    last = now;
                }
            }
            
            // Runs once the loop ends, even when a batch failed.
            Contact.saveChanges(contacts);
        }
        
        return null;
        
    }
    
    
    @Override
    protected void onPostExecute(Void result) {
        // onPostExecute runs on the UI thread after doInBackground has finished, so the outcome
        // fields are final here.
        showResult(result);
    }
    
    
    protected void showResult(Void result) {
        if (!failed) {
            String r = App.getContext().getResources().getString(R.string.deleted) + " " + deletedCount + " " + App.getContext().getResources().getString(R.string.contacts);
            
            if (!"".equals(savedFile)) {
                r += " " + App.getContext().getResources().getString(R.string.and_saved_in) + " " + savedFile;
            }
            
            MainActivity.sendFinishedBroadcast(App.getContext().getResources().getString(R.string.done), r);
        } else {
            MainActivity.sendFinishedBroadcast(App.getContext().getResources().getString(R.string.warning), MainActivity.errorLog);
        }
    }
}
