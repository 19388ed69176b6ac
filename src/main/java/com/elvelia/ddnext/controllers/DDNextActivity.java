package com.elvelia.ddnext.controllers;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvelia.ddnext.R;
import com.elvelia.ddnext.model.Drive.DDNextDriveFile;
import com.elvelia.ddnext.model.NavDrawerItem;
import com.elvelia.ddnext.stubs.DriveService;

import java.util.ArrayList;

/**
 * A screen whose drawer entries swap the fragment in frame_container, with import from and export
 * to Google Drive.
 */
public abstract class DDNextActivity extends DDNextContext {

	protected String[] menuTitles;
	protected DDNextDrive ddNextDrive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ddnext);
		menuTitles = getResources().getStringArray(getMenuTitles());
		setUpDrawer(getMenuItems(), showIcons(), new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				displayView(position);
			}
		});
		ddNextDrive = new DDNextDrive(this);
		if (savedInstanceState == null) {
			displayView(0);
		}
	}

	protected abstract ArrayList<NavDrawerItem> getMenuItems();

	protected abstract void displayView(int position);

	/** Array resource of the drawer icons. */
	protected abstract int getMenuIcons();

	/** Array resource of the drawer titles. */
	protected abstract int getMenuTitles();

	protected abstract boolean showIcons();

	/** Called on the UI thread when a picked file starts to be read. */
	public abstract void startReadingDriveFile();

	/** Called off the UI thread with the file read, or null when it could not be read. */
	public abstract void finishReadingDriveFile(DDNextDriveFile ddNextDriveFile);

	/**
	 * Signs in to Drive, then runs onConnected on the UI thread.
	 */
	public void connectToGoogleDrive(final Runnable onConnected) {
		ddNextDrive.connect(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(onConnected);
			}
		});
	}

	/**
	 * Lets the user pick a Drive file, then reads it on a worker thread.
	 */
	public void openFilePicker() {
		ddNextDrive.pickFile(new DriveService.OnFilePicked() {
			@Override
			public void onFilePicked(final String fileId) {
				startReadingDriveFile();
				new Thread() {
					@Override
					public void run() {
						String text = ddNextDrive.readFile(fileId);
						finishReadingDriveFile(text == null ? null : DDNextDriveFile.fromJson(text));
					}
				}.start();
			}
		});
	}

	public DDNextDrive getDdNextDrive() {
		return ddNextDrive;
	}
}
