/*
 * Turns contacts into backup text. Each call loads the contact's postal addresses from the
 * provider, builds one whole card in memory, and writes it to the stream in a single write. The
 * stream belongs to the caller; nothing here flushes or closes it.
 */
package com.bralaren;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Writes contacts as vCard 3.0 cards, UTF-8 with CRLF line ends, one after the other.
 */
public class ContactExporter {
    
    /**
     * Writes one card with the contact's name, phones and postal addresses, which it loads from
     * the contacts provider. Cards follow each other with nothing between them, so the flag that
     * tells whether one was written before changes nothing in the text. Returns true once the
     * card is written; errors are left to the caller.
     */
    public static boolean exportContact(Context ctx, OutputStream os, Contact contact, boolean first) throws IOException {
        // Fills the contact's addresses before getAddresses is read below.
        PostalAddress.loadAddresses(ctx, contact);
        
        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        String name = escape(contact.getName());
        // The whole display name goes in the given-name slot of N with the family name empty, e.g.
        // "Alice S." gives "N:;Alice S.;;;".
        card.append("N:;").append(name).append(";;;\r\n");
        card.append("FN:").append(name).append("\r\n");
        
        List<String> phones = contact.getPhones();
        for (int i = 0; i < phones.size(); i++) {
            // Relies on getPhones and getPhoneTypes being parallel lists of equal length.
            card.append("TEL;TYPE=").append(phoneType(contact.getPhoneTypes().get(i))).append(':').append(escape(phones.get(i))).append("\r\n");
        }
        for (PostalAddress address : contact.getAddresses()) {
            // The whole address text fills the street part, the third of the seven ADR parts; a
            // type other than home or work gives no TYPE parameter.
            card.append("ADR").append(addressType(address.getType())).append(":;;").append(escape(address.getAddress())).append(";;;;\r\n");
        }
        card.append("END:VCARD\r\n");
        
        os.write(card.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }
    
    private static String phoneType(int type) {
        switch (type) {
            case Phone.TYPE_HOME:
                return "HOME";
            case Phone.TYPE_MOBILE:
                return "CELL";
            case Phone.TYPE_WORK:
                return "WORK";
            default:
                // Any other type, custom ones included, is written as VOICE.
                return "VOICE";
        }
    }
    
    private static String addressType(int type) {
        switch (type) {
            case StructuredPostal.TYPE_HOME:
                return ";TYPE=HOME";
            case StructuredPostal.TYPE_WORK:
                return ";TYPE=WORK";
            default:
                return "";
        }
    }
    
    // vCard 3.0 text escapes
    private static String escape(String text) {
        // The backslash goes first so the backslashes added by later steps are not doubled, and
        // CRLF goes before LF so it becomes a single \n rather than a stray CR followed by \n.
        // Example: "Via Roma 1, Milano" becomes "Via Roma 1\, Milano".
        return text.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r\n", "\\n").replace("\n", "\\n");
    }
}
