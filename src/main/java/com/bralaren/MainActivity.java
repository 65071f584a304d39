/*
 * Shows the contacts delivered by DuplicateContactsLoader in a multi-select list, and lets the
 * user delete the selected ones, sort them, show only the selected ones, select all, open
 * settings, or open the backup recovery screen. On API 23 and above, onCreate first requests the
 * storage-write and contacts-write permissions. loadContacts, which rebuilds accountMap and starts
 * loader 1, runs only once both are granted. Finished loads reach the adapter through
 * onLoadFinished and deliverContacts. Returning from settings or recovery restarts the loader.
 * Other code reports progress through the static sendProgressBroadcast and sendFinishedBroadcast
 * helpers; the receiver is registered only between onResume and onPause, and it turns these
 * broadcasts into a progress dialog and a final message.
 */
package com.bralaren;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements
		LoaderManager.LoaderCallbacks {
	private DrawerLayout drawerLayout;
	/**
	 * Current list order, passed to the adapter at construction and flipped by the sort menu item.
	 */
	private boolean sortByName = true;
	/**
	 * Whether the adapter shows only selected contacts; deliverContacts reapplies it after every
	 * reload.
	 */
	private boolean showSelected = false;
	/**
	 * The value passed to setAllSelected on the next "select" menu tap, which then flips it: the
	 * first tap passes false and the second passes true.
	 */
	private boolean selectAll = false;
	private ContactAdapter adapter = null;
	/**
	 * Built at field initialisation with this activity; its lifecycle is forwarded from onResume,
	 * onPause and onBackPressed.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	
	/**
	 * Created lazily by updateProgress on the first progress broadcast, and reset to null by
	 * dismissProgress so that the next progress starts a fresh dialog.
	 */
	private ProgressDialog progressDialog=null;
	/**
	 * Read by ReportActivity when it builds its report; when it is empty, the report says no
	 * errors were found.
	 */
	public static String errorLog="";
    /**
     * Set by loadContacts and by each restartLoader call; deleteSelectedContacts dereferences it
     * to drop deleted contacts from the loader's cache.
     */
    private DuplicateContactsLoader loader=null;
	
	/**
	 * Columns for contact id, display name, phone type, label and number, lookup key, and the raw
	 * contact's account name and type.
	 */
	public static final String[] CONTACT_PROJECTION = {
	    ContactsContract.Data.CONTACT_ID,
	    ContactsContract.Data.DISPLAY_NAME,
	    ContactsContract.CommonDataKinds.Phone.TYPE,
	    ContactsContract.CommonDataKinds.Phone.LABEL,
	    ContactsContract.CommonDataKinds.Phone.NUMBER,
	    ContactsContract.Data.LOOKUP_KEY,
	    ContactsContract.RawContacts.ACCOUNT_NAME,
	    ContactsContract.RawContacts.ACCOUNT_TYPE
	  };
	
	/**
	 * The phone-only subset of CONTACT_PROJECTION: type, label and number.
	 */
	public static final String[] DATA_PROJECTION = {
		  ContactsContract.CommonDataKinds.Phone.TYPE,
		  ContactsContract.CommonDataKinds.Phone.LABEL,
		  ContactsContract.CommonDataKinds.Phone.NUMBER
		  };
	
	
	/**
	 * Rebuilt by buildAccountList each time contacts are loaded, and keyed by Account2.makeKey.
	 */
	public static HashMap<String, Account2> accountMap = new HashMap<String, Account2>();
	/**
	 * Zero-pads a backup index to four digits, so 7 becomes "0007", which gives backup names such
	 * as 0007.vcf.
	 */
	public static DecimalFormat FILE_NUMBER_FORMAT = new DecimalFormat("0000");
	
	/* This is the Android callback that enables your app to handle events during its lifecycle.
	 * 
	 *        Android calls this method when the user (re)starts the app, 
	 *        The saved instance state Bundle is a key-value mapping containing data your activity has stored in a previous call to onSaveInstanceState. 
	 *        If the activity has not previously saved state, the Bundle object is null.
	 *        here, override onCreate to initialize data structures and build your user interface.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartAppSDK.init(this, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID", true);
		// The ad SDK is initialised before the layout is set, and its splash ad is turned off.
		StartAppAd.disableSplash();
		setContentView(R.layout.main);
		Log.i("MainActivity","MainActivity OnCreate");
		
		// Starts empty; deliverContacts fills it when loader 1 finishes.
		adapter = new ContactAdapter(this, new ArrayList<Contact>(),sortByName);
		
		// Copies the saved settings into SettingsActivity's static fields, with defaults of true,
		// false and null when a key was never stored.
		SettingsActivity.saveToSdCard=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SAVESDCARD",true);
		SettingsActivity.removePrefix=PreferenceManager.getDefaultSharedPreferences(this).getBoolean("REMOVEPREF",false);
		SettingsActivity.preferredAccount=PreferenceManager.getDefaultSharedPreferences(this).getString("PREFACCOUNTSAVE",null);
		
		ListView listView = (ListView) findViewById (R.id.myListView);
		listView.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter (adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
		    	Log.i("MainActivity","Click on "+position);
		        // Selection state is kept by the adapter; notifyDataSetChanged redraws the rows so
		        // the change shows.
		        adapter.toggleItem(position);
		        adapter.notifyDataSetChanged();
		    }
		});
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		findViewById (R.id.delete_contact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting is blocked unless both permissions were granted, because the contacts
				// provider needs write access.
				if (App.isPermissionGranted()) {
					confirmDelete();
				} else {
					Toast.makeText(MainActivity.this, "Some Permission is Denied", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		NavigationView navigationView = (NavigationView)findViewById(R.id.navigation_view); 
		navigationView.setNavigationItemSelectedListener(
				new NavigationView.OnNavigationItemSelectedListener() {
					@Override
					public boolean onNavigationItemSelected(MenuItem menuItem) {
						// The drawer is closed first, so every menu action runs with the list
						// visible.
						drawerLayout.closeDrawers();
						switch (menuItem.getItemId()) {
							case R.id.recover:
								if (App.isPermissionGranted()) {
									Intent intent = new Intent(MainActivity.this, RecoverActivity.class);
									// Request codes 1 (settings) and 2 (recovery) are the ones
									// onActivityResult matches to restart the loader.
									startActivityForResult(intent, 2);
								} else {
									Toast.makeText(MainActivity.this, "Some Permission is Denied", Toast.LENGTH_LONG).show();
								}
								break;
							case R.id.show_contact:
								setShowSelected(!showSelected);
								if (showSelected) {
									// The title is set from the mode just entered, after
									// showSelected has been flipped.
									menuItem.setTitle(getString(R.string.show_sel));
								} else {
									menuItem.setTitle(getString(R.string.show_all));
								}
								break;
							case R.id.sort_contact:
								setSortByName(!sortByName);
								if (sortByName) {
									menuItem.setTitle(getString(R.string.sortbyname));
								} else {
									menuItem.setTitle(getString(R.string.sortbynumber));
								}
								break;
							case R.id.select_contact:
								adapter.setAllSelected(selectAll);
								adapter.notifyDataSetChanged();
								selectAll = !selectAll;
								break;
							case R.id.settings:
								Intent intent2 = new Intent(MainActivity.this, SettingsActivity.class);
								startActivityForResult(intent2, 1);
								break;
						}
						return true;
					}
				
			}
		);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawer);
		// Links the drawer to the toolbar's navigation icon; the overridden callbacks only call
		// super.
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,R.string.app_name, R.string.app_name){
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
			}

			public void onDrawerOpened(View drawerView){
				super.onDrawerOpened(drawerView);
			}
		};
		drawerLayout.setDrawerListener(toggle);
		// Aligns the toolbar indicator with the drawer's current open or closed state.
		toggle.syncState();
		
		// From API 23 on, permissions are granted at runtime, so only the missing ones are
		// requested, with code 124. The early return leaves loadContacts to
		// onRequestPermissionsResult. Below API 23, manifest permissions are granted at install,
		// so the flag is set directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissionsToRequest = new ArrayList<>();
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				permissionsToRequest.add(Manifest.permission.WRITE_CONTACTS);
			}
			if (permissionsToRequest.size() > 0) {
				requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 124); //Unique request int for each permission request group
				return;
			}
			App.setPermissionGranted(true);
		} else {
			App.setPermissionGranted(true);
		}
		loadContacts();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("MainActivity","MainActivity OnResume");
		startAppAd.onResume();
		
		// The receiver listens only while the activity is resumed; broadcasts sent while it is
		// paused are not received here.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
				createIntentFilter());
		
	}
	
	@Override
	protected void onPause() {
	  super.onPause();
	  Log.i("MainActivity","MainActivity OnPause");
	  startAppAd.onPause();
	  
	  // Unregistering here pairs with the registration in onResume, so the receiver is never
	  // registered twice.
	  LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	  
	}
	
	
	
	@Override
	public void onBackPressed() {
		Log.i("MainActivity","MainActivity onBackPressed");
		// The ad SDK sees the back press before the default handling finishes the activity.
		startAppAd.onBackPressed();
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("MainActivity","MainActivity onActivityResult " +requestCode+ ","+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Both cases restart loader 1, which drops its cached result and loads again; accountMap
		// is not rebuilt here, so it keeps the accounts found by the last loadContacts.
		switch(requestCode){

			case 1: //Refresh UI after Settings Close
				if (App.isPermissionGranted()) {
					loader=(DuplicateContactsLoader)getSupportLoaderManager().restartLoader(1, null, this);
				} else {
					Toast.makeText(MainActivity.this, "Some Permission is Denied", Toast.LENGTH_LONG).show();
				}
				break;
			case 2: // Refresh after Recover End
				if (App.isPermissionGranted()) {
					loader=(DuplicateContactsLoader)getSupportLoaderManager().restartLoader(1, null, this);
				} else {
					Toast.makeText(MainActivity.this, "Some Permission is Denied", Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {

			case 124: {
				// Only permissions not yet granted were requested. Seeding both with their current
				// state lets one granted before pass, and a cancelled request (empty arrays) fail.
				Map<String, Integer> perms = new HashMap<>();
				// Initialize the map with both permissions
				perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
				perms.put(Manifest.permission.WRITE_CONTACTS, checkSelfPermission(Manifest.permission.WRITE_CONTACTS));
				// Fill with actual results from user
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				// Check for both permissions
				if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
						&& perms.get(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
					// process the normal flow
					App.setPermissionGranted(true);
					// onCreate returned early before requesting permissions, so contacts are
					// loaded here once both are granted.
					loadContacts();
				} else {
					// The flag is cleared so that delete, recovery and reloads show the denial
					// toast instead of running.
					App.setPermissionGranted(false);
					Toast.makeText(MainActivity.this, "Some Permission is Denied", Toast.LENGTH_LONG).show();
				}
			}
			break;

			default: {
				super.onRequestPermissionsResult(requestCode, permissions,grantResults);
			}
			break;
		}
	}

	
	/**
	 * Only null is replaced; an empty string is returned unchanged.
	 */
	public static String defaultString(String value, String defaultValue) {
	    return value == null ? defaultValue : value;
	  }
	
	/**
	 * Builds accountMap, then starts loader 1. initLoader reuses an existing loader with that id
	 * and its data if there is one; otherwise it calls onCreateLoader.
	 */
	private void loadContacts() {
		buildAccountList();
		loader=(DuplicateContactsLoader)getSupportLoaderManager().initLoader(1, null, this);
	}
	
	/**
	 * Clears the map and adds a "PHONE" entry with no authenticator description. It then adds
	 * every device account whose type is not "com.android.localphone", each with its authenticator
	 * description. Accounts that produce the same makeKey overwrite each other, so the last one
	 * stays.
	 */
	private void buildAccountList(){
		accountMap.clear();
        Account2 aPhone=new Account2(this,"PHONE",null);
        accountMap.put(Account2.makeKey(aPhone), aPhone);
		Account [] accounts=AccountManager.get(this).getAccounts();
	    AuthenticatorDescription[] descriptions=AccountManager.get(this).getAuthenticatorTypes();
	    
		for (Account anAccount : accounts){
			if (!"com.android.localphone".equals(anAccount.type)){
				AuthenticatorDescription aDescription=Account2.findDescription(anAccount.type, descriptions);
				Account2 anAccount2 = new Account2(this,anAccount.name,aDescription);
				accountMap.put(Account2.makeKey(anAccount2), anAccount2);
			
			}
		}
		Log.i("MainActivity","Found accounts "+MainActivity.accountMap.size());
	}
	
	/**
	 * The delete task runs in the background, while the loader cache and the adapter drop the
	 * contacts at once, so rows vanish before the provider deletion has finished.
	 */
	public void deleteSelectedContacts() {
		ArrayList<Contact> selectedContacts =adapter.getSelectedContacts();
		new DeleteContactsTask(selectedContacts).execute();
		//TODO il task delete dovrebbe essere responsabile della cancellazione singola dall'adapter della lista
		loader.removeContacts(selectedContacts); //delete them from the loader's cached contacts
		adapter.removeContacts(selectedContacts); //delete selected from listView adapter-data source
	}
	
	/**
	 * Not cancelable; the OK button has no listener, so it only closes the dialog.
	 */
	public void showMessage(String title,String message) {
		new AlertDialog.Builder(this).setMessage(message).setTitle(title).setCancelable(false).setPositiveButton(getString(R.string.ok),null).show();
	}
	
	/**
	 * Progress is a percentage from sendProgressBroadcast; the first call creates and shows the
	 * dialog, and later calls only update its title, message and bar.
	 */
	private void updateProgress(String title, String message,int progress) {
		if (progressDialog==null){
			progressDialog=createProgressDialog(title,message,false);
		}
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setProgress(progress);
		progressDialog.setMax(100);
	}
	
	/**
	 * Any exception from dismiss is ignored, and the field is set to null either way, so a dialog
	 * that failed to close is never reused.
	 */
	private void dismissProgress() {
		if (progressDialog!=null){
			try {
				progressDialog.dismiss();
			} catch (Exception ignore) {
			}
		}
		progressDialog=null;
	}
	
	/**
	 * marquee chooses indeterminate mode; the dialog is not cancelable and is shown before it is
	 * returned.
	 */
	private ProgressDialog createProgressDialog(String title, String message, boolean marquee){
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(marquee);
		progressDialog.setCancelable(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.show();
		return progressDialog;
	}
	
	/**
	 * The title joins the confirm text, the selected count and the lowercased "contacts" string;
	 * only the positive button starts deleteSelectedContacts.
	 */
	public void confirmDelete() {
		new AlertDialog.Builder(this).setMessage(getString(R.string.are_you_sure_to_proceed))
		.setTitle(getString(R.string.confirm_delete)+" "+adapter.getSelectedCount()+" "+getString(R.string.contacts).toLowerCase()).setCancelable(false)
		.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog,int id) {
				deleteSelectedContacts();
		    }
		  }).setNegativeButton(getString(R.string.no),null).show();
	}
	
	/**
	 * Both notifications are sent, so the list rebuilds its rows after the adapter switches
	 * between filtered and full contents.
	 */
	private void setShowSelected (boolean showSelected){
		this.showSelected=showSelected;
		if (showSelected){
			adapter.showSelectedOnly();
		}else{
			adapter.showAll();
		}
		adapter.notifyDataSetChanged();
		adapter.notifyDataSetInvalidated();
	}
	
	public void setSortByName(boolean sortByName){
		this.sortByName=sortByName;
		// The adapter is told the new order first, then SortContactsTask reorders its contact list
		// in the background.
		adapter.setSortByName(sortByName);
		
		//in backgroud, the source of adapter may be changed
		new SortContactsTask(adapter.getContacts(),sortByName).execute();
	}
	
	/**
	 * Returns the first unused path from 0000.vcf to 0999.vcf in the external storage root. If
	 * 0000.vcf and 0001.vcf exist, it returns .../0002.vcf. If all 1000 exist, the loop ends on
	 * .../0999.vcf, which already exists.
	 */
	public static String nextBackupPath() {
		String pathSDCard = Environment.getExternalStorageDirectory().getPath() + "/";
		String backupPath = null;
		for (int i = 0; i < 1000; i++) {	
			backupPath = pathSDCard + (FILE_NUMBER_FORMAT).format(i) + ".vcf";
			if (!(new File(backupPath)).exists()) {
				break;
			}
		}
		return backupPath;
	}
	
	public static void sendProgressBroadcast(String title, String message,int cur,int tot){
		Intent intent=new Intent("com.bralaren.ACTION_MESSAGE_PROGRESS");
		// The percentage is computed in float and then truncated: cur 3 of tot 8 gives 37.5, which
		// becomes 37. With tot 0, a cur of 0 gives NaN, which casts to 0, and a positive cur gives
		// Infinity, which casts to Integer.MAX_VALUE.
		int prog=(int)(((float)cur*100)/tot);
		intent.putExtra("com.bralaren.EXTRA_MESSAGE_PROGRESS",prog);
		intent.putExtra("com.bralaren.EXTRA_MESSAGE_TEXT",new String[]{title,message});
		// Uses App.getContext, so code outside this activity can call it, but only after
		// App.onCreate has run.
		LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
	}
	
	public static void sendFinishedBroadcast(String title, String message){
		Intent intent=new Intent("com.bralaren.ACTION_MESSAGE_FINISHED");
		// The text extra is added only when both parts are non-null; the receiver shows a message
		// dialog only when that extra is present.
		if (title!=null && message!=null){
			intent.putExtra("com.bralaren.EXTRA_MESSAGE_TEXT",new String[]{title,message});
		}
		LocalBroadcastManager.getInstance(App.getContext()).sendBroadcast(intent);
	}
	
	private IntentFilter intentFilter = null;
	
    /**
     * Built once and cached, so each onResume registers the same filter with both actions.
     */
    private IntentFilter createIntentFilter() {
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.bralaren.ACTION_MESSAGE_PROGRESS");
            intentFilter.addAction("com.bralaren.ACTION_MESSAGE_FINISHED");
        }
        return intentFilter;
    }
    
    private BroadcastReceiver receiver = new BroadcastReceiver() {  
    	  @Override  
    	  public void onReceive(Context context, Intent intent) {  
    	    String event = intent.getAction();
    	    
	    	if("com.bralaren.ACTION_MESSAGE_PROGRESS".equals(event)){
				// The progress extra is unboxed from getExtras; the text array holds the title at
				// index 0 and the message at index 1.
				int prog = (Integer)intent.getExtras().get("com.bralaren.EXTRA_MESSAGE_PROGRESS");
				String[] message=intent.getStringArrayExtra("com.bralaren.EXTRA_MESSAGE_TEXT");
				
				Log.i("MainActivity", "MainActivity Msg "+prog);
				
	    		updateProgress(message[0],message[1],prog);
	    	}else if("com.bralaren.ACTION_MESSAGE_FINISHED".equals(event)){
	    		// When a task finishes, the dialog is closed, an optional message is shown, and
	    		// the list is refreshed so any change in the adapter's data appears.
	    		dismissProgress();
	    		Log.i("MainActivity", "MainActivity Msg "+"finished");
	    		if (intent.hasExtra("com.bralaren.EXTRA_MESSAGE_TEXT")){
	    			String [] message=intent.getStringArrayExtra("com.bralaren.EXTRA_MESSAGE_TEXT");
	    			showMessage(message[0],message[1]);
	    		}
	    		adapter.notifyDataSetChanged();
	    		adapter.notifyDataSetInvalidated();
	    	}
    	  }
    	};
	
	// loader
	@Override
	public Loader<List<Contact>> onCreateLoader(int loaderID, Bundle args) {
		Log.i("MainActivity","MainActivity onCreateLoader "+loaderID);
		Loader<List<Contact>> loader=null;
	    // Only id 1 is handled; any other id returns null.
	    switch (loaderID) {
	    	case 1:
	        	loader= new DuplicateContactsLoader(this);
	        	break;
	    }
	    return loader;
	  }
	
	@Override
	public void onLoadFinished(Loader finishedLoader, Object data) {
		// The raw callback signature forces an unchecked cast of the loader's result to a List.
		deliverContacts(finishedLoader, (List) data);
	}
	
	public void deliverContacts(Loader<List<Contact>> loader,List<Contact> contactList) {
		Log.i("MainActivity","MainActivity onLoadFinished "+loader.getId());
		dismissProgress();
		switch(loader.getId())
		{
			case 1:
				// The adapter's contents are replaced, never merged; a null or empty result leaves
				// the list empty.
				adapter.clear();
				if (contactList!=null && !contactList.isEmpty()){
					adapter.addContacts(contactList);
				}
				// Reapplies the current show-selected mode to the new data and notifies the list.
				setShowSelected(showSelected);
				break;
		}
	}
	
	@Override
	public void onLoaderReset(Loader loader) {
		Log.i("MainActivity","MainActivity onLoaderReset");
		adapter.clear();
		adapter.notifyDataSetChanged();
	}
	
}
