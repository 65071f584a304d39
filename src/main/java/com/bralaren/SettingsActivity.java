/*
 * Shows the settings screen and keeps its choices in public static fields that the loading and
 * deletion code read directly. These are whether to back up before deleting, whether to strip
 * number prefixes, and which account to restrict duplicate search to. Every change writes all
 * three values to the default SharedPreferences at once. The account spinner lists an all-accounts
 * entry followed by each account in MainActivity.accountMap. Repeated taps on the version line
 * open ReportActivity.
 */
package com.bralaren;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Activity chiamata da quella centrale, riguardante le impostazioni
 */
public class SettingsActivity extends Activity{
    // Preferenze utente
    public static boolean saveToSdCard = true;
    public static boolean removePrefix = false;
    /**
     * Holds an Account2.makeKey value for the chosen account, or null for all accounts; the
     * duplicate loader compares it with each phone row's key.
     */
    public static String preferredAccount = null;
    /**
     * Static, so the count survives closing and reopening this screen within the same process.
     */
    private static int reportTaps = 0;           // Contatore di touches per avviare ReportActivity
    
    
    private Spinner accountSpinner;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        
        // impostata icona che riporta alla main
        final View myimageView = findViewById(R.id.imageIcon);
        myimageView.setOnClickListener( new View.OnClickListener(){
                public void onClick( View v ) {
                    // The calling activity receives RESULT_OK when the user leaves through the
                    // icon.
                    setResult( Activity.RESULT_OK );
                    finish();
                }    
            });
        
        
        final CheckBox cb_save = (CheckBox)findViewById(R.id.checkBox1);
        cb_save.setChecked(saveToSdCard);
        cb_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveToSdCard = ((CheckBox)view).isChecked();
                Log.i("MainActivity", "Save backup " + saveToSdCard);
                savePreferences();
            }
        });
        final CheckBox cb_remove = (CheckBox)findViewById(R.id.checkBox2);
        cb_remove.setChecked(removePrefix);
        cb_remove.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                removePrefix = ((CheckBox)view).isChecked();
                Log.i("MainActivity", "Remove prefix " + removePrefix);
                savePreferences();
            }
        });
        
        ArrayList<Account2> al = new ArrayList<Account2>();
        // Placeholder at position 0, built with a null description, so it has no label and the
        // default launcher icon; picking it clears the preferred account.
        al.add(new Account2(this, getString(R.string.all_accounts),null));
        // Popola array list con gli account disponibili
        int selectedPosition = 0, i = 0;
        for (Account2 acc : MainActivity.accountMap.values()) {
            i++;
            al.add(acc);
            // i runs one ahead to skip the placeholder: a match on the second account in the map
            // sets position 2.
            if((preferredAccount != null) && preferredAccount.equals(Account2.makeKey(acc)))
                selectedPosition = i;
        }
        
        AccountAdapter adapter = new AccountAdapter(this, al);
        accountSpinner = (Spinner)findViewById(R.id.accountSpinner);
        accountSpinner.setAdapter(adapter);
        accountSpinner.setSelection(selectedPosition);
        accountSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    Log.i("MainActivity", "Selected account " + position + " " + id);
                    if (position == 0) {
                        // Tutti gli account
                        preferredAccount = null;
                    } else {
                        // Rebuilds the key from the selected item, the same way the loop above
                        // recognised the saved account.
                        preferredAccount = Account2.makeKey((Account2)accountSpinner.getSelectedItem());
                    }
                    savePreferences();
                }
                
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        
        final TextView report = (TextView)findViewById(R.id.report);
        report.setText(reportText());
        report.setOnClickListener( new View.OnClickListener() {
            public void onClick(View view) {
                // cliccando sul testo 'Report'
                report.setText(reportText());
                // The text is set before the count grows. Taps one to three show the version. The
                // fourth shows the report text and, with reportTaps at 4, opens ReportActivity.
                // Every later tap opens it again.
                reportTaps++;
                if(reportTaps > 3) {
                    Intent it = new Intent(view.getContext(), ReportActivity.class);
                    startActivity(it);
                }
            }
        });
        
        // informativa privacy
        final TextView privacy = (TextView)findViewById(R.id.privacy);
        privacy.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    
    // SAVE - preferenze utente
    private void savePreferences() {
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor appPrefsEditor = appPreferences.edit();
        appPrefsEditor.putBoolean("SAVESDCARD", saveToSdCard);
        appPrefsEditor.putBoolean("REMOVEPREF", removePrefix);
        appPrefsEditor.putString("PREFACCOUNTSAVE", preferredAccount);
        // commit() writes synchronously, and all three keys are rewritten on each change, so the
        // stored values match the static fields after every save.
        appPrefsEditor.commit();
    }
    
    
    // GET - numero di versione del pacco applicazione
    private String reportText() {
        String text = getString(R.string.report_errors);
        
        // Below three taps the line shows the app name and version; from then on it shows the
        // report text.
        if(reportTaps < 3) {
            text = getString(R.string.app_name) + " V. " + getVersionName( getApplicationContext(), MainActivity.class );
        }
        
        return text;
    }
    
    //  GET - versionName del pacchetto applicazione
    public static String getVersionName(Context context, Class<MainActivity> cls)
    {
        String ret = null; // default
        try
        {
            ComponentName comp = new ComponentName(context, cls);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            // Returns null when the package lookup fails.
            ret = pinfo.versionName;
        }
        catch(PackageManager.NameNotFoundException e)
        {
            Log.e("MainActivity", "Error getVersionName " + e);
        }
        return ret;
    }
    
}
