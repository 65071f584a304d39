package com.bralaren;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Lets the user browse external storage for vCard backups and open one with ACTION_VIEW as
 * text/x-vcard, so another app can handle the import. Each onResume resets the view to the storage
 * root and calls refreshFileList. That method lists the entries accepted by vcfFilter, sorts them,
 * appends the parent directory as the last entry, and hands the array to the adapter. onItemClick
 * indexes the same currentFiles array: a directory is entered and relisted, and an accepted file
 * is opened.
 */
public class RecoverActivity extends Activity implements AdapterView.OnItemClickListener {
	private File currentDir;
	private FileListAdapter adapter;
	private File[] currentFiles;
	private FileFilter vcfFilter;
	private Comparator<File> fileComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("MainActivity", "Recover onCreate ");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recover);
		
		vcfFilter = new VcfFileFilter(".vcf");
		fileComparator = createFileComparator();
		adapter = new FileListAdapter(this);
		ListView view = (ListView) findViewById(R.id.filePickerView);
		view.setOnItemClickListener(this);
		view.setAdapter(adapter);
		if (savedInstanceState == null) {
			Toast.makeText(this, R.string.file_select, Toast.LENGTH_LONG)
					.show();
		}
	}
	
	@Override
	  protected void onResume() {
	    super.onResume();
	    
	    Log.i("MainActivity","Recover onResume ");
        // The view is reset to the root on every resume, including a return from the vCard viewer.
        currentDir=new File(Environment.getExternalStorageDirectory().getPath());
        refreshFileList();
	  }
	
	@Override
	  public void onPause() {
	    super.onPause();
	    Log.i("MainActivity","Recover onPause");
	}

	// directories are sorted after files, each group by name ignoring case
	private Comparator<File> createFileComparator() {
		return new Comparator<File>() {
			@Override
			public int compare(File lhs, File rhs) {
				return compareFiles(lhs, rhs);
			}

			public int compareFiles(File lhs, File rhs) {
				if (lhs.isDirectory() && !rhs.isDirectory()) {
					// A positive result puts the directory after the file; two files or two
					// directories fall through to the name comparison.
					return 1;
				} else if (!lhs.isDirectory() && rhs.isDirectory()) {
					return -1;
				}
				return lhs.getName().compareToIgnoreCase(rhs.getName());
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index,
			long id) {
		// The row id is used as the index into currentFiles, the same array given to the adapter.
		File selectedFile = currentFiles[(int) id];
		if (selectedFile.isDirectory()) {
			currentDir = selectedFile;
			refreshFileList();
		} else if (vcfFilter.accept(selectedFile)) {
			openVcfFile(selectedFile);
		}
	}

	private void openVcfFile(File selectedFile) {
		Intent intent = new Intent(Intent.ACTION_VIEW)
				.setDataAndType(Uri.fromFile(selectedFile), "text/x-vcard");
		startActivity(intent);
	}

	private void refreshFileList() {
		this.setTitle(currentDir.getPath());
		currentFiles = currentDir.listFiles(vcfFilter);
		// listFiles returns null when the directory cannot be read, so an empty array keeps the
		// later steps working.
		if (currentFiles == null) {
			currentFiles = new File[0];
		} else {
			Arrays.sort(currentFiles, fileComparator);
		}
		File parentDir = currentDir.getParentFile();
		// Only the filesystem root has no parent; passing false tells the adapter that the array
		// has no parent entry.
		if (parentDir != null) {
			// the parent directory is appended as the last entry
			File[] filesWithParentDir = new File[currentFiles.length + 1];
			filesWithParentDir[filesWithParentDir.length - 1] = parentDir;
			System.arraycopy(currentFiles, 0, filesWithParentDir, 0,
					currentFiles.length);
			currentFiles = filesWithParentDir;
			adapter.setFiles(currentFiles, true);
		} else {
			adapter.setFiles(currentFiles, false);
		}
		adapter.notifyDataSetChanged();
	}
}
