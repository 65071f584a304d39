/*
 * Backs the duplicates ListView. contacts is the full list handed in by the caller and edited in
 * place, shown is the subset that row positions index, and selected is the set the checkboxes
 * read. Every position coming from the ListView indexes shown, not contacts, so shown must be
 * rebuilt by notifyDataSetChanged after any change to the list, the selection or the filter. The
 * selection and filter setters only change state, and the caller refreshes.
 */
package com.bralaren;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Lists the duplicate contacts, each row with its name, numbers and whether it is selected; a
 * contact merged into a keeper has a grey row. Selection is kept here, not in the ListView, and
 * the shown rows are worked out again on each notifyDataSetChanged.
 */
public class ContactAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * The caller's own list: clear and removeContacts empty or shrink it for the caller as well.
     */
    private ArrayList<Contact> contacts;
    private ArrayList<Contact> shown = new ArrayList<Contact>();
    /**
     * Contact declares no equals, so membership is by object identity; a contact loaded again is a
     * new object and starts unselected.
     */
    private HashSet<Contact> selected = new HashSet<Contact>();
    private boolean sortByName;
    /**
     * When true, the refresh keeps only selected contacts in shown.
     */
    private boolean selectedOnly = false;
    
    public ContactAdapter(Context context, ArrayList<Contact> contacts, boolean sortByName) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contacts = contacts;
        this.sortByName = sortByName;
    }
    
    public void clear() {
        contacts.clear();
        selected.clear();
        notifyDataSetChanged();
    }
    
    /**
     * Keeps the duplicates alone, in the order the menu shows; the merged ones start selected.
     */
    public void addContacts(List<Contact> list) {
        for (Contact c : list) {
            if (c.isDuplicate()) {
                contacts.add(c);
                if (c.isMerged())
                    selected.add(c);
            }
        }
        // Sorts the whole list, including contacts added by earlier calls.
        if (sortByName)
            Collections.sort(contacts, new ContactComparatorAsc());
        else
            Collections.sort(contacts, new ContactComparatorDesc());
        notifyDataSetChanged();
    }
    
    /**
     * The position indexes shown, so it must match the rows currently on screen; the checkbox
     * redraws only at the next notifyDataSetChanged.
     */
    public void toggleItem(int position) {
        Contact c = shown.get(position);
        if (!selected.remove(c))
            selected.add(c);
    }
    
    /**
     * Selects every contact in the list, including ones the selected-only filter hides; nothing
     * redraws until the caller refreshes.
     */
    public void setAllSelected(boolean all) {
        selected.clear();
        if (all)
            selected.addAll(contacts);
    }
    
    public int getSelectedCount() {
        return selected.size();
    }
    
    /**
     * Walks the list rather than the set so the result keeps the on-screen sort order instead of
     * the HashSet's order.
     */
    public ArrayList<Contact> getSelectedContacts() {
        ArrayList<Contact> result = new ArrayList<Contact>();
        for (Contact c : contacts) {
            if (selected.contains(c))
                result.add(c);
        }
        return result;
    }
    
    /**
     * The refresh at the end also drops the partners that Contact.saveChanges left without
     * duplicates.
     */
    public void removeContacts(ArrayList<Contact> removed) {
        contacts.removeAll(removed);
        selected.removeAll(removed);
        notifyDataSetChanged();
    }
    
    /**
     * Takes effect at the next notifyDataSetChanged, as does showAll.
     */
    public void showSelectedOnly() {
        selectedOnly = true;
    }
    
    public void showAll() {
        selectedOnly = false;
    }
    
    /**
     * Read only by the next addContacts; the current order stays until then.
     */
    public void setSortByName(boolean sortByName) {
        this.sortByName = sortByName;
    }
    
    public ArrayList<Contact> getContacts() {
        return contacts;
    }
    
    /**
     * A contact that a deletion left with no partner leaves the list and the selection.
     */
    @Override
    public void notifyDataSetChanged() {
        shown.clear();
        for (Contact c : contacts) {
            // Removing non-duplicates from the selection keeps getSelectedCount and
            // getSelectedContacts to rows that can still show; such contacts stay in the list,
            // only hidden.
            if (!c.isDuplicate())
                selected.remove(c);
            else if (!selectedOnly || selected.contains(c))
                shown.add(c);
        }
        super.notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return shown.size();
    }
    
    @Override
    public Contact getItem(int position) {
        return shown.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return shown.get(position).getId();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // Reuses a recycled row when the ListView passes one, inflating only when there is none.
        if (row == null)
            row = inflater.inflate(R.layout.contact_item, parent, false);
        
        Contact c = getItem(position);
        ((TextView)row.findViewById(R.id.contactText)).setText(c.getName() + "\n" + TextUtils.join(", ", c.getPhones()));
        ((CheckBox)row.findViewById(R.id.contactSelected)).setChecked(selected.contains(c));
        // The transparent case is set explicitly so a recycled grey row does not keep its colour
        // for an unmerged contact.
        row.setBackgroundColor(c.isMerged() ? Color.LTGRAY : Color.TRANSPARENT);
        return row;
    }
}
