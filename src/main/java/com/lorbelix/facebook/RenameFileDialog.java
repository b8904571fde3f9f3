/*
 * Shows a dialog that renames a file given by its path while keeping its extension. newInstance
 * stores the path in the fragment arguments. onCreateDialog splits the last path segment into a
 * base name and an extension and prefills an edit box with the base name. On Change, it renames
 * the file on disk, swaps the media store entries and notifies the host activity through the
 * listener captured in onAttach.
 */
package com.lorbelix.facebook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.util.regex.Pattern;

import utils.MediaUtils;

public class RenameFileDialog extends androidx.fragment.app.DialogFragment {

    public interface OnRenameListener{
        public void onRenamed();
    }
    private OnRenameListener listener;

    /**
     * These fields are filled by onCreateDialog, and fileExtension doubles as a marker set to
     * emptyorerror when the name cannot be split.
     */
    String fileExtension = "",filePath="",fileNameWithoutExtension = "",fileName = "";

    public static RenameFileDialog newInstance(String filePath) {
        RenameFileDialog f = new RenameFileDialog();
        Bundle args = new Bundle();
        args.putString("filepath",filePath);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            Activity activity = (Activity) context;
            // If the host does not implement OnRenameListener, the cast fails, the rethrown
            // exception is caught at once, and listener stays null.
            try {
                this.listener = (OnRenameListener) activity;
            }catch (final ClassCastException e) {
                try {
                    throw new ClassCastException(activity.toString() + " must implement OnRenameListener");
                }catch (Exception e1){}
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(getActivity());
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        filePath  =getArguments().getString("filepath");

        // last path segment of the file path
        fileName = MediaUtils.extractFirstMatch(filePath,"([^/]+$)");

        try {
            // For photo.jpg, lastIndexOf gives 5, so the extension is jpg and the base name is
            // photo. With no dot, the index is -1, and the second substring throws into the catch.
            fileExtension = fileName.substring(fileName.lastIndexOf(".")+1);
            fileNameWithoutExtension = fileName.substring(0, fileName.lastIndexOf("."));
        }catch (Exception e){
            fileNameWithoutExtension = "";
            fileExtension = "emptyorerror";

        }

        input.setText(fileNameWithoutExtension);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Change Name :");
        builder.setView(input);
        builder.setPositiveButton("Change", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both an unsplittable name and an unchanged base name are rejected before any
                // file is touched.
                if (fileExtension.equals("emptyorerror") || fileNameWithoutExtension.equals(input.getText().toString())){
                    Toast.makeText(getActivity(), "Sorry we aren't able to rename your file.", Toast.LENGTH_LONG).show();
                }else {
                    try {
                        File file = new File(Uri.parse(filePath).getPath());
                        // Each literal occurrence of the old name is stripped from the path,
                        // leaving the directory and its trailing slash, then the new base name and
                        // the old extension are appended.
                        File newFile = new File(Uri.parse(filePath.replaceAll(Pattern.quote(fileName),"") + input.getText().toString() + "." + fileExtension).getPath());
                        // renameTo reports failure by returning false rather than throwing, so it
                        // needs its own else branch.
                        boolean rename = file.renameTo(newFile);
                        if (rename) {
                            // The old path's media store entry is removed before the new path is
                            // added, and only then is the host notified.
                            MediaUtils.removeFromMediaStore(file, RenameFileDialog.this.getActivity());
                            MediaUtils.addToMediaStore(newFile, RenameFileDialog.this.getActivity());
                            listener.onRenamed();
                            Toast.makeText(getActivity(), "Renamed Successful.", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), "There is a problem to rename your file. please try again!", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), "There is a problem to rename your file. please try again!", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        return builder.create();
    }
}
