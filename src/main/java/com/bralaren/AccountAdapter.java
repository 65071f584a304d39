/*
 * Supplies Account2 entries to a Spinner. The closed spinner uses the platform's one-line item,
 * while each dropdown row is inflated from accitem and filled with the account's name, label and
 * icon.
 */
package com.bralaren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Allows to display a specified Accounts in a Spinner
 * Represents an account's image and its name and type
 * in respective views in the dropdown row
 */

public class AccountAdapter extends ArrayAdapter<Account2> {
    private LayoutInflater inflater = null;
    
    public AccountAdapter(Context context, ArrayList<Account2> accounts) {
        // The collapsed view is the stock simple_spinner_item, which shows each item's toString(),
        // so only the account name appears there.
        super(context, android.R.layout.simple_spinner_item, accounts);
        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setDropDownViewResource(R.layout.accitem);
    }
    
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row;
        
        // A row handed back by the list is reused; only a fresh row is inflated. It is inflated
        // with false because the parent attaches it later.
        if (convertView == null)
        {
            row = inflater.inflate(R.layout.accitem, parent, false);
        }
        else
        {
            row = convertView;
        }
        
        TextView accountName = (TextView)row.findViewById(R.id.firstAccountLine);
        TextView accountType = (TextView)row.findViewById(R.id.secondAccountLine);
        ImageView accountIcon = (ImageView)row.findViewById(R.id.accountIcon);
        
        Account2 acc = getItem(position);
        
        accountName.setText(acc.getName());
        accountType.setText(acc.getLabel());
        accountIcon.setImageDrawable(acc.getIcon());
        
        return (row);
    }
}
