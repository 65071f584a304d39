/*
 * Holds one postal address of a contact as type, label and address text, and loads a contact's
 * addresses from the provider's StructuredPostal rows on first request. loadAddresses fills the
 * contact only once: later calls find the address list already set and query nothing.
 */
package com.bralaren;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Represents an ordinary mail of a contact
 */

public class PostalAddress {
    public int type;
    public String label;
    public String address;
    
    public PostalAddress(int type, String label, String address) {
        this.type = type;
        this.label = label;
        this.address = address;
    }
    
    /**
     * Selects only the StructuredPostal rows of one contact; the caller reads DATA_PROJECTION[0],
     * [1] and [2] as type, label and address.
     */
    private static Cursor queryAddresses(Context context, long contactId) {
        // contactId is a long, so the concatenation only inserts digits into the selection.
        String selection = ContactsContract.Data.CONTACT_ID + " = " + contactId +
            " AND " + ContactsContract.Data.MIMETYPE + " = '" +
            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'";
         
        ContentResolver cr = context.getContentResolver();
         
        return cr.query(ContactsContract.Data.CONTENT_URI,
                        MainActivity.DATA_PROJECTION,
                        selection,
                        null,
                        null);
    }
    
    public static void loadAddresses(Context ctx, Contact contact) {
        if(contact.getAddresses() == null) {
            // Initialising before the query means a contact with no addresses is not queried again
            // on the next call.
            contact.initAddresses();
            
            Cursor cs = queryAddresses(ctx, contact.getId());
            
            // An empty cursor leaves the freshly initialised list empty; the cursor is closed
            // either way.
            if(cs.moveToFirst()) {
                
                // Columns are looked up by name through getColumnIndexOrThrow, which throws if a
                // projected column is missing from the cursor.
                int colType = cs.getColumnIndexOrThrow(MainActivity.DATA_PROJECTION[0]);
                int colAddress = cs.getColumnIndexOrThrow(MainActivity.DATA_PROJECTION[2]);
                int colLabel = cs.getColumnIndexOrThrow(MainActivity.DATA_PROJECTION[1]);
                
                do {
                    int type = cs.getInt(colType);
                    // Null address or label values become "", so callers never see null strings
                    // here.
                    String address = MainActivity.defaultString(cs.getString(colAddress), "");
                    String label = MainActivity.defaultString(cs.getString(colLabel), "");
                    
                    contact.addAddress(new PostalAddress(type,label,address));
                } while(cs.moveToNext());
            }
            
            cs.close();
        }
        
    }
    
    public int getType() {
        return type;
    }
    
    public String getLabel() {
        return label;
    }
    
    public String getAddress() {
        return address;
    }
}
