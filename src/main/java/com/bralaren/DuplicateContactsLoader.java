/*
 * Reads every phone row from the contacts provider and builds one Contact per contact id. It then
 * groups each contact with the other contacts that share all of its numbers. Within each group,
 * the member with the most phones takes the others as merged entries, and every member is flagged
 * as a duplicate. The last list is cached in contacts: onStartLoading hands back the cache or
 * starts loadInBackground, which runs findDuplicates. Each result passes through deliverContacts,
 * and removeContacts trims deleted entries from the cache.
 */
package com.bralaren;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Class that loads the contacts and identifies duplicate contacts
 */
public class DuplicateContactsLoader extends AsyncTaskLoader<List<Contact>> {
    /**
     * Cached result. It is null until the first load is delivered and is reused on later starts
     * instead of querying again.
     */
    private List<Contact> contacts;
    
    public DuplicateContactsLoader(Context context) {
        super(context);
    }
    
    
    /**
     * Only phone rows are selected. They are ordered by the third projection column, the same
     * column later read as the phone type.
     */
    private static Cursor queryPhones(Context context) {
        String selection = ContactsContract.Data.MIMETYPE + " = '" +
        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
         
        ContentResolver cr = context.getContentResolver();
         
        return cr.query(ContactsContract.Data.CONTENT_URI,
                        MainActivity.CONTACT_PROJECTION,
                        selection,
                        null,
                        MainActivity.CONTACT_PROJECTION[2]);
    }
    
    
    public void deliverContacts(List<Contact> contacts) {
        // A reset loader discards the result; a stopped one keeps it in the cache but delivers
        // nothing until it starts again.
        if (isReset())
            return;
        
        this.contacts = contacts;
        
        if (isStarted())
            super.deliverResult(contacts);
    }
    
    // Results of the loader go through deliverContacts()
    @Override
    public void deliverResult(List<Contact> data) {
        deliverContacts(data);
    }
    
    /* Delivers the cached contacts, otherwise starts a new load */
    @Override
    protected void onStartLoading() {
        Log.i("MainActivity", "ContactsDup onStarting");
        
        if (contacts != null) {
            // Use the cache contacts immediately
            deliverContacts(contacts);
        }
        
        // Nothing cached yet: start loading
        if (contacts == null) 
            forceLoad(); // to invoke the loadInBackground() method
    }
    
    
    // GET
    public List<Contact> findDuplicates() {
        Log.i("MainActivity", "ContacstDup loadInBackground");
        
        // id2Contact gathers one Contact per contact id across all its phone rows. phone2ids
        // lists, for each cleaned number, the distinct ids that carry it.
        HashMap<Long,Contact> id2Contact = new HashMap<Long,Contact>();
        HashMap<String,List<Long> > phone2ids = new HashMap<String,List<Long> >(); // mappa telefono <-> key di contact
        HashSet<List<Long> > dups = new HashSet<List<Long> >();     // insieme di gruppi <-> di key di Contact
        
        HashSet<Long> justDups = new HashSet<Long>();   // Insieme degli id delle duplicazioni
        HashMap<Long,Contact> mergedDups = new HashMap<Long,Contact>();
        
        long last = 0;
        
        String loadingStr = App.getContext().getResources().getString(R.string.loading) + "...";
        String contactsStr = App.getContext().getResources().getString(R.string.contacts);
        
        ArrayList<Contact> result = new ArrayList<Contact>();
        
        // If reading throws, the rows read so far still go through the grouping below and are
        // returned, and the finish message shows the error log instead.
        boolean exception = false;
        try {
            final Cursor phones = queryPhones(App.getContext());
            if (phones.moveToFirst()) {
                final int contactIdIdx = phones.getColumnIndexOrThrow(MainActivity.CONTACT_PROJECTION[0]);
                final int nameIdx = phones.getColumnIndexOrThrow(MainActivity.CONTACT_PROJECTION[1]);
                final int typeIdx = phones.getColumnIndexOrThrow(MainActivity.CONTACT_PROJECTION[2]);
                final int labelIdx = phones.getColumnIndexOrThrow(MainActivity.CONTACT_PROJECTION[3]);
                final int phoneIdx = phones.getColumnIndexOrThrow(MainActivity.CONTACT_PROJECTION[4]);
                final int photoIdx = phones.getColumnIndexOrThrow(MainActivity.CONTACT_PROJECTION[5]);
                final int accountIdx = phones.getColumnIndexOrThrow(MainActivity.CONTACT_PROJECTION[6]);
                final int accountTypeIdx = phones.getColumnIndexOrThrow(MainActivity.CONTACT_PROJECTION[7]);
                
                do {
                    long id = phones.getLong(contactIdIdx);
                    String dispName = phones.getString(nameIdx);
                    dispName = MainActivity.defaultString(dispName, "");
                    
                    int type = phones.getInt(typeIdx);
                    
                    String label = phones.getString(labelIdx);    // Nome custom
                    label = MainActivity.defaultString(label,"");
                    
                    String number = phones.getString(phoneIdx);   // Numero
                    number = MainActivity.defaultString(number, "");
                    
                    String photoUri = phones.getString(photoIdx);
                    photoUri = MainActivity.defaultString(photoUri, "");
                    
                    String account = phones.getString(accountIdx);  // account name
                    account = MainActivity.defaultString(account, "");
                    
                    String accountType = phones.getString(accountTypeIdx);  // account type
                    accountType = MainActivity.defaultString(accountType, "");
                    
                    // Dashes, spaces and parentheses are removed so that formatting does not hide
                    // a match: (555) 123-4567 becomes 5551234567.
                    number = number.replaceAll("-","");
                    number = number.replaceAll(" ","");
                    number = number.replaceAll("\\(","");
                    number = number.replaceAll("\\)","");
                    
                    // Strip-off the prefix if needed
                    if (SettingsActivity.removePrefix) {
                        number = PhoneNormalizer.normalize(number);
                    }
                    
                    // A null preferredAccount means all accounts. Otherwise only rows whose
                    // name+type key matches are kept, and rows from other accounts take no part in
                    // matching.
                    if ((SettingsActivity.preferredAccount == null) || (SettingsActivity.preferredAccount.equals(Account2.makeKey(account, accountType)))) {
                        
                        Contact c;
                        
                        // New contact, or another phone of a known one
                        if (!id2Contact.containsKey(id)) {
                            c = new Contact(id, dispName, type, label, number, photoUri, MainActivity.accountMap.get(Account2.makeKey(account, accountType)));
                            id2Contact.put(id, c);
                            // result keeps insertion order until the final sort, and id2Contact
                            // points to the same objects, so flags set later show up in result.
                            result.add(c);
                        } else {
                            c = id2Contact.get(id);
                            c.addPhone(type, label, number);
                        }
                        
                        if (!phone2ids.containsKey(number)) {
                            ArrayList<Long> ids = new ArrayList<Long>();
                            ids.add(id);
                            phone2ids.put(number, ids);
                        } else {
                            List<Long> idList = phone2ids.get(number);
                            
                            // The contains check keeps an id only once per number, even if the
                            // contact stores the same number twice.
                            if (!idList.contains(id))
                                idList.add(id);
                        }
                    }
                    
                    final long now = new Date().getTime();
                    
                    if (now - last > 199) { // Aggiornamento progress ogni 200 ms
                        // PROGRESS
                        MainActivity.sendProgressBroadcast(loadingStr, contactsStr, result.size(), phones.getCount());
                        last = now;
                    }
          
                } while (phones.moveToNext());
                
            }
            phones.close();
        } catch (Exception e) {
            exception = true;
            MainActivity.errorLog = App.getContext().getResources().getString(R.string.error) + " " + e + " " + Arrays.toString(e.getStackTrace());
        }
    
        
        // Find duplicates
        for (Map.Entry<Long,Contact> contactEntry: id2Contact.entrySet()) {
            List<Long> idGroup = null;
            
            // Intersects the id lists of all this contact's numbers. With A on contacts 1, 2 and 3
            // and B on 1 and 2, contact 1 (A and B) gets [1, 2], and contact 3 (only A) gets [1,
            // 2, 3].
            for (String number: contactEntry.getValue().getPhones()) {
                if (idGroup == null)
                    idGroup = new ArrayList<Long>(phone2ids.get(number));
                else
                    idGroup.retainAll(phone2ids.get(number));
            }
            
            // A group of one means no other contact carries all of this contact's numbers. Only
            // groups of two or more ids count, and the HashSet drops identical lists found from
            // several members.
            if (idGroup.size() > 1) {
                dups.add(idGroup);
            }
        }
        
        
        for (List<Long> idGroup: dups) {
            Contact keeper = null;
            int maxPhones = 0;
            // Ids are sorted first and the comparison is strict, so among members with equal phone
            // counts the lowest id becomes the keeper: ids 7 and 3 with two phones each keep 3.
            Collections.sort(idGroup);
            for (int i = 0; i < idGroup.size(); ++i) {
                Contact c = id2Contact.get(idGroup.get(i));
                if (c.getPhones().size() > maxPhones) {
                    maxPhones = c.getPhones().size();
                    keeper = c;
                }
            }
            for (int i = 0; i < idGroup.size(); ++i) {
                Contact c = id2Contact.get(idGroup.get(i));
                justDups.add(c.getId());
                // Every member goes into justDups, the keeper included, but only the others are
                // mapped to the keeper in mergedDups.
                if (c.getId() != keeper.getId())
                    mergedDups.put(c.getId(), keeper);
            }
            
        } // for groups
    
        
        // mergedCount counts only contacts folded into a keeper, not the keepers; it is the number
        // shown in the finish message.
        int mergedCount = 0;
        // Walks result rather than the groups, so each contact is flagged and folded into a keeper
        // once, even when it appeared in several groups.
        for (int i = 0; i < result.size(); ++i) {
            Contact c = result.get(i);
            if (justDups.contains(c.getId())) {
                c.setDuplicate(true);
            }
            if (mergedDups.containsKey(c.getId())) {
                Contact keeper = mergedDups.get(c.getId());
                c.setMerged(true);
                keeper.addMerged(c);
                mergedCount++;
            }
        }
    
        // Merged contacts stay in the returned list; they are only flagged, not removed.
        Collections.sort(result, new ContactComparatorAsc());
        
        if (exception) {
            // Both branches send the finish broadcast from the loader's worker thread, before the
            // result is delivered.
            MainActivity.sendFinishedBroadcast(getContext().getResources().getString(R.string.warning), MainActivity.errorLog);
        } else {
            String r = getContext().getResources().getString(R.string.found) + " " + mergedCount + " " + getContext().getResources().getString(R.string.app_name);
            MainActivity.sendFinishedBroadcast(getContext().getResources().getString(R.string.notice), r);
        }
        
        return result;
    }
    
    
    
    @Override
    public List<Contact> loadInBackground() {
        return findDuplicates();
    }
    
    
    /**
     * Keeps the cache in step with deletions, so the next onStartLoading delivers the list without
     * them; removeAll matches by equals.
     */
    public void removeContacts(ArrayList<Contact> deletedContacts) {
        if (contacts != null)
            contacts.removeAll(deletedContacts);
    }
    
}
