/*
 * Backs the file picker list from an array the caller supplies, with rows read straight from it
 * and positions mapping one to one. setFiles only swaps the array and the flag, so the caller must
 * call notifyDataSetChanged afterwards for the list to redraw.
 */
package com.bralaren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;

/**
 * One row per file with its name; a folder ends with "/" and the parent, when it is the last
 * entry, shows as "..". Item ids are the array indexes.
 */
public class FileListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * Starts empty so getCount and getView work before the first setFiles.
     */
    private File[] files = new File[0];
    private boolean lastIsParent = false;
    
    public FileListAdapter(Context context) {
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setFiles(File[] files, boolean lastIsParent) {
        this.files = files;
        this.lastIsParent = lastIsParent;
    }
    
    @Override
    public int getCount() {
        return files.length;
    }
    
    @Override
    public File getItem(int position) {
        return files[position];
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null)
            row = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        
        File file = files[position];
        String text;
        // Checked first, so the parent shows as ".." even though it is a folder; e.g. files
        // {a.vcf, old, parent} with the flag set show a.vcf, old/ and ..
        if (lastIsParent && position == files.length - 1)
            text = "..";
        else if (file.isDirectory())
            text = file.getName() + "/";
        else
            text = file.getName();
        ((TextView)row.findViewById(android.R.id.text1)).setText(text);
        return row;
    }
}
