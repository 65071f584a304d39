package com.bralaren;

import java.util.Comparator;

/**
 * Orders contacts by their first phone number, then by name.
 */
public class ContactComparatorDesc implements Comparator<Contact> {
    @Override
    public int compare(Contact lhs, Contact rhs) {
        int byNumber = lhs.getPhones().get(0).compareTo(rhs.getPhones().get(0));
        return byNumber != 0 ? byNumber : new ContactComparatorAsc().compare(lhs, rhs);
    }
}
