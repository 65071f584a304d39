/*
 * Gives the adapter its name order, and the id tie-break keeps two contacts with the same name in
 * one repeatable order.
 */
package com.bralaren;

import java.util.Comparator;

/**
 * Orders contacts by display name, ignoring case, then by id.
 */
public class ContactComparatorAsc implements Comparator<Contact> {
    @Override
    public int compare(Contact lhs, Contact rhs) {
        int byName = lhs.getName().compareToIgnoreCase(rhs.getName());
        return byName != 0 ? byName : Long.compare(lhs.getId(), rhs.getId());
    }
}
