// Stand-in for the Google Drive service (sign-in, file store and file picker), which can't be had here.
// Sign-in succeeds at once; files live in a local folder: the system property ddnext.drive.dir, else "drive" in the app's files dir.
package com.elvelia.ddnext.stubs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DriveService {

    public interface OnFilePicked {
        void onFilePicked(String fileId);
    }

    private Context context;

    /** context must be able to show a dialog (an activity). */
    public DriveService(Context context) {
        this.context = context;
    }

    private File folder() {
        String dir = System.getProperty("ddnext.drive.dir");
        return dir != null ? new File(dir) : new File(context.getFilesDir(), "drive");
    }

    public void signIn(Runnable onSignedIn) {
        onSignedIn.run();
    }

    public void createFile(String name, byte[] contents) throws IOException {
        File folder = folder();
        folder.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(contents);
        }
    }

    public InputStream openFile(String fileId) throws IOException {
        return new FileInputStream(new File(folder(), fileId));
    }

    /**
     * Lists the folder's files in a dialog; the one tapped is handed to onPicked.
     */
    public void showPicker(final OnFilePicked onPicked) {
        final List<String> names = new ArrayList<String>();
        File[] files = folder().listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    names.add(file.getName());
                }
            }
        }
        Collections.sort(names);
        new AlertDialog.Builder(context)
                .setTitle("Choose a file")
                .setItems(names.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPicked.onFilePicked(names.get(which));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
