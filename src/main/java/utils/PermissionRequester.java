/*
 * Asks for a set of Android runtime permissions and runs a callback once they are held.
 * requestPermissions checks each permission, requests only the missing ones and returns, or runs
 * onGranted at once when nothing is missing or the platform predates runtime permissions.
 * onPermissionGranted and onPermissionDenied give the follow-up for the request's outcome, each
 * showing a toast.
 */
package utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PermissionRequester {

    private String[] permissions=new String[]{};
    private Runnable onGranted;
    private int requestCode;


    public PermissionRequester(String[] permissions, Runnable onGranted, int requestCode) {
        this.permissions = permissions;
        this.onGranted = onGranted;
        this.requestCode = requestCode;
    }

    public void requestPermissions(Activity activity){
        // Before Android M, permissions are granted at install time, so the check is skipped and
        // onGranted runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean allGranted=true;
            ArrayList<String> ungranted=new ArrayList<>();

            for(String permission:permissions) {
                if (!(ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED)) {
                    allGranted=false;
                    ungranted.add(permission);
                }
            }
            if(!allGranted){
                ActivityCompat.requestPermissions(activity, ungranted.toArray(new String[0]), requestCode);
                return;
            }
        }
        // onGranted is run here without a null check, so it must be set whenever no request is
        // needed.
        onGranted.run();
    }

    public void onPermissionGranted(Activity activity){
        if (onGranted != null) onGranted.run();
        Toast.makeText(activity,"The Application has been granted Successful.",Toast.LENGTH_SHORT).show();
    }

    public void onPermissionDenied(Activity activity){
        Toast.makeText(activity,"The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission",Toast.LENGTH_SHORT).show();
    }
}
