package com.bralaren;

import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

/**
 * Class that stores name, type, label and icon of an account
 */

public class Account2 {
    private String name, type;
    private CharSequence label;
    private Drawable icon;
    
    /**
     * The icon always starts as the launcher drawable; with no description, type and label stay
     * null unless the name is "PHONE".
     */
    public Account2(Context ctx, String accountName, AuthenticatorDescription description) {
        name = accountName;
        icon = ctx.getResources().getDrawable(R.drawable.ic_launcher);
        
        if(description != null) {
            type = description.type;
            String pkg = description.packageName;
            
            PackageManager pm = ctx.getPackageManager();
            
            // labelId 0 means no label resource; a failed lookup also falls back to "", so label
            // is never null when a description is given.
            if(description.labelId != 0) {
                label = pm.getText(pkg, description.labelId, null);
                
                if(label == null)
                    label = "";
            } else 
                label = "";
            
            if (description.iconId != 0) {
                // A missing icon resource falls back to the launcher drawable, so icon is never
                // null.
                icon = pm.getDrawable(pkg, description.iconId, null);
                
                if (icon == null)
                    icon = ctx.getResources().getDrawable(R.drawable.ic_launcher);
            }
        } else {
            // A "PHONE" account with no authenticator gets a fixed local type and the phone icon.
            if ("PHONE".equals(accountName)) {
                type = "com.android.localphone";
                icon = ctx.getResources().getDrawable(R.drawable.ic_phone_black_24dp);
            }
        }
    }
    
    
    public String getName() {
        return name;
    }
    
    public CharSequence getLabel() {
        return label;
    }
    
    public Drawable getIcon() {
        return icon;
    }
    
    
    @Override
    public String toString() {
        return name;
    }
    
    /* Allow the store of strings that represent the accounts of the contacts into the map
     * key -> String that represent the accounts (name+type)
     * type -> String that identifies login methods and contact data 
     */
    public static String makeKey(String name, String type) {
        // For example, ("work", "local") gives "work+local"; a null type gives "work+null", which
        // is how keys for accounts with no description look.
        return name + "+" + type;
    }
    
    /* Variant of the previous function */
    public static String makeKey(Account2 acc) {
        return makeKey(acc.name, acc.type);
    }
    
    // Finds the authenticator description of the given account type
    public static AuthenticatorDescription findDescription(String type, AuthenticatorDescription[] descriptions) {
        for (int i = 0; i < descriptions.length; i++) {
            if (descriptions[i].type.equals(type)) {
                return descriptions[i];
            }
        }
        
        Log.i("MainActivity", "Unable to find matching authenticator " + type);
        
        return null;
    }
}
