/*
 * Holds one contact read from the provider together with its duplicate state, and takes apart the
 * links between contacts when some are deleted. Phones and their types are two parallel lists
 * filled only through addPhone, so index i of one always matches index i of the other. Addresses
 * exist only after initAddresses. addMerged sets the keeper links one way, and saveChanges undoes
 * them for deleted contacts. ContactAdapter's refresh then reads the result through isDuplicate.
 */
package com.bralaren;

import java.util.ArrayList;
import java.util.List;

/**
 * A contact with its phone numbers, as DuplicateContactsLoader reads it, and its place among the
 * duplicates: a keeper collects the contacts merged into it, and each of those knows its keeper.
 * The label, photo and account given to the constructor are not kept, since nothing reads them.
 */
public class Contact {
    private long id;
    private String name;
    private List<String> phones = new ArrayList<String>();
    private List<Integer> phoneTypes = new ArrayList<Integer>();
    /**
     * Null until initAddresses runs, so addAddress before it throws NullPointerException and
     * getAddresses returns null.
     */
    private List<PostalAddress> addresses = null;
    private boolean duplicate = false;
    private boolean merged = false;
    private Contact keeper = null;
    /**
     * The contacts folded into this one; each of them has this contact as keeper, which
     * saveChanges relies on when it walks the links in both directions.
     */
    private List<Contact> mergedContacts = new ArrayList<Contact>();
    
    public Contact(long id, String name, int type, String label, String number, String photoUri, Account2 account) {
        this.id = id;
        this.name = name;
        addPhone(type, label, number);
    }
    
    /**
     * Appends to both lists at once, so getPhones and getPhoneTypes stay the same length; a number
     * already present is added again, not skipped.
     */
    public void addPhone(int type, String label, String number) {
        phones.add(number);
        phoneTypes.add(type);
    }
    
    public long getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Returns the live list, not a copy, so a change made by the caller changes the contact.
     */
    public List<String> getPhones() {
        return phones;
    }
    
    /**
     * The ContactsContract phone type of each number, in the order of getPhones.
     */
    public List<Integer> getPhoneTypes() {
        return phoneTypes;
    }
    
    public List<PostalAddress> getAddresses() {
        return addresses;
    }
    
    public void initAddresses() {
        addresses = new ArrayList<PostalAddress>();
    }
    
    public void addAddress(PostalAddress address) {
        addresses.add(address);
    }
    
    public boolean isDuplicate() {
        return duplicate;
    }
    
    public void setDuplicate(boolean duplicate) {
        this.duplicate = duplicate;
    }
    
    public boolean isMerged() {
        return merged;
    }
    
    public void setMerged(boolean merged) {
        this.merged = merged;
    }
    
    /**
     * Folds another contact into this one, which becomes its keeper.
     */
    public void addMerged(Contact contact) {
        mergedContacts.add(contact);
        // The back link lets saveChanges reach the keeper from a deleted contact; the merged and
        // duplicate flags are not touched here and are set separately by callers.
        contact.keeper = this;
    }
    
    /**
     * Unlinks the deleted contacts from the ones that remain: each leaves its keeper's merged
     * list, and a remaining contact left with no partner is no longer a duplicate nor merged.
     */
    public static void saveChanges(List<Contact> deleted) {
        for (Contact c : deleted) {
            if (c.keeper != null) {
                c.keeper.mergedContacts.remove(c);
                // A keeper that is itself deleted is left as it is, and one that still keeps
                // others or is merged into another stays a duplicate. Example: A merged into B
                // alone; deleting A empties B's list, so B stops being a duplicate.
                if (!deleted.contains(c.keeper) && c.keeper.mergedContacts.isEmpty() && !c.keeper.merged)
                    c.keeper.duplicate = false;
            }
            for (Contact m : c.mergedContacts) {
                // The keeper check skips contacts already relinked to another keeper; a freed
                // contact stays a duplicate only if it still keeps merged contacts of its own.
                if (m.keeper == c && !deleted.contains(m)) {
                    m.keeper = null;
                    m.merged = false;
                    m.duplicate = !m.mergedContacts.isEmpty();
                }
            }
        }
    }
}
