package com.bralaren;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Represents an ordinary mail of a contact
 */

public class PostalAddress {
    public int id;
    public String name;
    public String address;
    
    public PostalAddress(int id, String name, String address) {
        this.id = id;
        this.name = name;
        this.address = address;
    }
    
    /**
     * Selects only the StructuredPostal rows of one contact; the caller reads DATA_PROJECTION[0],
     * [1] and [2] as id, name and address.
     */
    private static Cursor queryAddresses(Context context, long int_contactId) {
        String selection = ContactsContract.Data.CONTACT_ID + " = " + int_contactId +
            " AND " + ContactsContract.Data.MIMETYPE + " = '" +
            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE + "'";
         
        ContentResolver cr = context.getContentResolver();
         
        return cr.query(ContactsContract.Data.CONTENT_URI,
                        MainActivity.DATA_PROJECTION,
                        selection,
                        null,
                        null);
    }
    
    /**
     * A null address list means "not loaded yet". initAddresses runs before the query, so a
     * contact with no postal rows is not queried again.
     */
    public static void loadAddresses(Context ctx, Contact contact) {
        if(contact.getAddresses() == null) {
            contact.initAddresses();
            
            Cursor cs = queryAddresses(ctx, contact.getId());
            
            if(cs.moveToFirst()) {
                
                // Columns are looked up by name, so the order of the three lookups does not
                // matter, only which projection entry holds which field.
                int colInt = cs.getColumnIndexOrThrow(MainActivity.DATA_PROJECTION[0]);
                int colAddress = cs.getColumnIndexOrThrow(MainActivity.DATA_PROJECTION[2]);
                int colName = cs.getColumnIndexOrThrow(MainActivity.DATA_PROJECTION[1]);
                
                do {
                    int id = cs.getInt(colInt);
                    // Null address or name values become "", so callers never see null strings
                    // here.
                    String add = MainActivity.defaultString(cs.getString(colAddress), "");
                    String name = MainActivity.defaultString(cs.getString(colName), "");
                    
                    contact.addAddress(new PostalAddress(id,name,add));
                } while(cs.moveToNext());
            }
            
            cs.close();
        }
        
    }
    
    public int getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    public String getAddress() {
        return address;
    }
}
