/*
 * Gives the adapter its number order, falling back on the name order of ContactComparatorAsc.
 */
package com.bralaren;

import java.util.Comparator;

/**
 * Orders contacts by their first phone number, then by name.
 */
public class ContactComparatorDesc implements Comparator<Contact> {
    private static final ContactComparatorAsc BY_NAME = new ContactComparatorAsc();
    
    @Override
    public int compare(Contact lhs, Contact rhs) {
        // Compares numbers as strings, character by character: "061234" sorts before "3331112222"
        // because '0' precedes '3'.
        int byNumber = lhs.getPhones().get(0).compareTo(rhs.getPhones().get(0));
        return byNumber != 0 ? byNumber : BY_NAME.compare(lhs, rhs);
    }
}
