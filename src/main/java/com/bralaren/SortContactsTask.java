/*
 * Sorts a shared contact list in place on a background thread, using ContactComparatorAsc when
 * sortByName is true and ContactComparatorDesc otherwise. The work is bracketed by a fixed
 * half-way progress broadcast and a finished broadcast.
 */
package com.bralaren;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;

public class SortContactsTask extends AsyncTask<Void, Void, Void> {
    private boolean sortByName;
    ArrayList<Contact> contacts;
    
    public SortContactsTask(ArrayList<Contact> contacts, boolean sortByName) {
        this.contacts = contacts;
        this.sortByName = sortByName;
    }
    
    
    @Override
    protected Void doInBackground(Void... params) {
        return sortContacts(params);
    }
    
    protected Void sortContacts(Void... params) {
        // PROGRESS
        MainActivity.sendProgressBroadcast(App.getContext().getResources().getString(R.string.loading) + "...", App.getContext().getResources().getString(R.string.contacts), 50, 100);
        if (sortByName)
            Collections.sort(contacts, new ContactComparatorAsc());
        else
            Collections.sort(contacts, new ContactComparatorDesc());
        
        // The finished broadcast carries a null title and message and is sent from the worker
        // thread.
        MainActivity.sendFinishedBroadcast(null, null);
        
        return null;
    }
}
