package com.bralaren;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Collects a plain-text diagnostic report and sends it by email. onCreate writes
 * MainActivity.errorLog, the app's version code, the device model, firmware and build, the kernel
 * version, and the subdirectories of /mnt and /sdcard with their free space and access rights. It
 * then starts SendReportTask. Under a cancelable progress dialog, the task writes a logcat dump to
 * log.txt in external storage, then opens an email chooser with the report as the body and the log
 * file attached, and finishes the activity. Cancelling the dialog, or pausing the activity while
 * the task is still running, cancels the task; AsyncTask then skips onPostExecute, so no email is
 * sent.
 */
public class ReportActivity extends Activity  {
	/**
	 * Computed once when the class loads.
	 */
	private static final String externalStoragePath=Environment.getExternalStorageDirectory().getPath();
	private static final String logFilePath = externalStoragePath+"/log.txt";
    
	
	private StringBuffer report = new StringBuffer();
	/**
	 * Runs logcat: -d dumps the log and exits, -v time adds timestamps, -t 50000 keeps the last
	 * 50000 lines, and the filters keep Info and above for the "MainActivity" tag (the tag used by
	 * the app's Log calls) and Warning and above for all other tags.
	 */
	private String[] logcatCommand = {'l' + "o" + 'g'+"c"+"a"+"t","-d","-v","time","-t","50000",MainActivity.class.getSimpleName()+":I","*:W"} ;
	private ProgressDialog progressDialog;
	private SendReportTask logTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty errorLog produces the line "No errors found".
		if (MainActivity.errorLog.length()>0){
			report.append(MainActivity.errorLog+"\r\n");
		}else{
			report.append("No errors found\r\n");
		}
		
		report.append("ContactsDup version: "+getVersionCode(getApplicationContext(), MainActivity.class)+"\r\n");
		report.append("Device model: "+Build.MODEL+"\r\n");
		report.append("Firmware version: "+Build.VERSION.RELEASE+"\r\n");
		report.append("Kernel version: "+ readKernelVersion()+"\r\n");
		report.append("Build number: "+Build.DISPLAY+"\r\n");
		
		appendDirectoryInfo(new File("/mnt"));
        appendDirectoryInfo(new File("/sdcard"));
        
        logTask=(SendReportTask)new SendReportTask().execute();
	}
	
	/**
	 * Looks up the package that owns the given class and returns its versionCode, or -1 if the
	 * package is not found.
	 */
	private static int getVersionCode(Context context, Class<MainActivity> cls) {
        try {
            ComponentName comp = new ComponentName(context, cls);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            return pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("MainActivity", "Error getVersionCode "+e);
        }
        return -1;
    }
	
	
	/**
	 * The dialog can be cancelled; cancelling stops the task and closes the activity without
	 * sending anything.
	 */
	private void showProgress(String message){
		progressDialog=new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	        public void onCancel(DialogInterface dialog) {
	        	cancelTask();
	        	finish();
	        	
	        }
	    });
		progressDialog.show();
	}
	
	/**
	 * The field is set to null only when a showing dialog is dismissed.
	 */
	private void dismissProgress(){
		if (progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
	
	private void cancelTask()
	{
		// Only a running task is cancelled; a finished task keeps its reference.
		if (logTask!=null && logTask.getStatus()==AsyncTask.Status.RUNNING){
			logTask.cancel(true);
			logTask=null;
		}
	}
	
	@Override
	protected void onPause() {
		// The task is cancelled before the dialog is dismissed; by the time the chooser opens the
		// task has finished, so this does nothing then.
		cancelTask();
		dismissProgress();
		super.onPause();
	}
	
	 //appends the subdirectories of dir with free space and access rights to the report
	private void appendDirectoryInfo(File dir) {
        try {
            File[] children = dir.listFiles();
            // A null result from listFiles throws inside the try, and the catch then appends
            // "Error open" with no line break.
            for (File file : children) {
                if (file.isDirectory()) {
                	// Free space is divided by 1000 and labelled Kb, so 2,500,000 free bytes are
                	// written as "2500Kb", followed by "r" and/or "w" as access allows.
                	report.append(file.getPath() + " " + file.getFreeSpace() / 1000 + "Kb " + (file.canRead() ? "r" : "") + (file.canWrite() ? "w" : "") + "\r\n");
                }
            }
        } catch (Exception e) {
        	report.append("Error open " + dir.getPath());
        }
    }

	 //reads current kernel version
	  private String readKernelVersion() { 
	        try {  
	          // Reads only the first line of /proc/version; any IOException is turned into text
	          // for the report.
	          BufferedReader br = new BufferedReader(new FileReader("/proc/version"), 256); //read kernel version from file /proc/version
	            try {  
	                return br.readLine();      
	            } finally {  
	                br.close();  
	            }  
	        } catch (IOException e) {  
	            return "Unavailable because IO Exception " + e;
	        }  
	    } 
	  
	  private class SendReportTask extends AsyncTask<Void, Void, Void> {
		    @Override
			protected Void doInBackground(Void... params) {
		    	try {
					// Opening the stream truncates any earlier log.txt, so each run writes a fresh
					// dump.
					FileOutputStream outStream = new FileOutputStream(logFilePath);
					Process process = Runtime.getRuntime().exec(logcatCommand);
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					String line;   
					while ((line = bufferedReader.readLine()) != null) {
					   // Each logcat line is written with a CRLF ending, matching the report text.
					   outStream.write((line+"\r\n").getBytes());
					}
					bufferedReader.close();
					outStream.close();
				} catch (IOException e) {
				   	e.printStackTrace();
				   	Log.i("MainActivity", "Errore saving Log "+e.getMessage());
				}
		    	
		    	return null;
		    }
			@Override
			protected void onPreExecute() {
				showProgress(ReportActivity.this.getString(R.string.loading));
			}
			
		    @Override
			protected void onPostExecute(Void param) {
		    	// Runs on the UI thread after the dump, so it can start the chooser and dismiss
		    	// the dialog.
		    	sendReport(param);
		   }
		    
		    protected void sendReport(Void param){
		    	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "feedback@app.example" });
		        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,getString(R.string.report_errors));
		        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, report.toString());
		                
		    	// Attaches log.txt by its file URI, next to the text report in the body.
		    	emailIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(logFilePath)));
		        emailIntent.setType("message/rfc822");
		        startActivity(Intent.createChooser(emailIntent, "eMail"));
		        // The dialog is closed and the activity finished right after the chooser starts.
		        dismissProgress();
		        finish();
		    }
		}
}
