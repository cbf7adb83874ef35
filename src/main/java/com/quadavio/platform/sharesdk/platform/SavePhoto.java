/*
 * Saves a local image into the device's picture collection through MediaStore, acting as a share
 * platform with id 0 and name "save". share stores the callback, data and context, then either
 * saves at once or shows a confirmation dialog. The dialog appears on Android 6 to 9 when
 * write-storage permission is missing, and its positive button asks for that permission. The host
 * must then pass the permission outcome to receiveResult with type 1, which saves using the stored
 * data or reports 7 with 1. Saving runs on a single-thread executor, so saves run one at a time in
 * call order and the callback is invoked from that worker thread.
 */
package com.quadavio.platform.sharesdk.platform;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;
import com.quadavio.platform.sharesdk.contacts.ReceivePermissionResult;

import java.io.File;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class SavePhoto extends BasePlatform {
    /**
     * This request code is passed to requestPermissions; receiveResult ignores results that carry
     * any other code.
     */
    private final int REQUEST_CODE_PERMISSIONS = 13567;
    private final ArrayList<Integer> platformKey = new ArrayList<>(Collections.singletonList(0));
    private @Nullable
    HGShareApiCallback hgShareApiCallback;
    private @Nullable
    HGShareData hgShareData;
    private AlertDialog.Builder builder;
    private Context context;
    /**
     * One worker thread means two saves never write at the same time and always run in submission
     * order.
     */
    private final ScheduledThreadPoolExecutor saveExecutor = new ScheduledThreadPoolExecutor(1);
    /**
     * Non-null only while a dialog exists. Its dismiss listener clears it, which lets the next
     * share build a fresh dialog.
     */
    private AlertDialog permissionConfirm;

    @Override
    public ArrayList<Integer> getPlatformId() {
        return platformKey;
    }

    @Override
    public String getPlatformName() {
        return "save";
    }

    @Override
    public void share(Context context, String type, HGShareData data, final HGShareApiCallback hgShareApiCallback) {

        // This check runs before anything is stored, so a bad path leaves the previous call's
        // fields untouched.
        if (TextUtils.isEmpty(data.getImgPath()) || !(new File(data.getImgPath()).exists())) {
            hgShareApiCallback.result(2, 0);
            return;
        }

        // These fields are kept for receiveResult, which has no other way to reach the image,
        // callback and Activity once the permission answer comes back.
        this.hgShareApiCallback = hgShareApiCallback;
        this.hgShareData = data;
        this.context = context;

        // From Android 10 the MediaStore insert needs no storage permission, so no check is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //share
            saveImageToGallery(context, data.getImgPath());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int result = ContextCompat.checkSelfPermission(context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (result != PackageManager.PERMISSION_GRANTED) {

                // The builder is made anew unless its dialog is showing, so its button listeners
                // capture this call's context and callback.
                if (permissionConfirm == null) {
                    builder = new AlertDialog.Builder(context);
                    builder.setTitle(context.getResources().getIdentifier("hg_platform_share_string_share_title", "string", context.getPackageName()))
                            .setMessage(context.getResources().getIdentifier("hg_platform_share_string_share_notice", "string", context.getPackageName()))
                            .setPositiveButton(context.getResources().getIdentifier("hg_platform_share_string_share_confirm", "string", context.getPackageName()), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The context captured here must be an Activity. The grant
                                    // result comes back through the host, not to this listener.
                                    ActivityCompat.requestPermissions((Activity) context,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            REQUEST_CODE_PERMISSIONS);
                                    if(permissionConfirm != null){
                                        permissionConfirm.dismiss();
                                    }
                                }
                            })
                            .setNegativeButton(context.getResources().getIdentifier("hg_platform_share_string_share_cancel", "string", context.getPackageName()), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if(permissionConfirm != null){
                                        permissionConfirm.dismiss();
                                    }
                                    // Declined like a denied permission.
                                    hgShareApiCallback.result(7, 1);
                                }
                            });
                }

                // While a dialog is showing, a repeat call only updates the stored fields and
                // returns without opening a second dialog.
                if(permissionConfirm == null){
                    permissionConfirm = builder.create();
                    permissionConfirm.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            permissionConfirm = null;
                        }
                    });
                    permissionConfirm.show();
                }
                // Nothing is reported yet; the callback is answered later from a dialog button or
                // from receiveResult.
                return;
            }

            //share
            saveImageToGallery(context, data.getImgPath());
        } else {
            saveImageToGallery(context, data.getImgPath());
        }
    }

    @Override
    public void receiveResult(int type, BaseReceiveData baseReceiveData) {
        // Other types are ignored; type 1 carries a ReceivePermissionResult.
        if (type == 1) {
            ReceivePermissionResult receivePermissionResult = (ReceivePermissionResult) baseReceiveData;
            if (receivePermissionResult == null || receivePermissionResult.getRequestCode() != REQUEST_CODE_PERMISSIONS) {
                return;
            }
            String[] permissions = receivePermissionResult.getPermissions();
            boolean granted = false;
            int[] grantResult = receivePermissionResult.getGrantResult();
            if (permissions != null && grantResult != null) {
                // Every entry is scanned, and the result counts as granted if any
                // WRITE_EXTERNAL_STORAGE entry has a matching index inside grantResult holding
                // PERMISSION_GRANTED. For example, permissions [WRITE_EXTERNAL_STORAGE] with an
                // empty grantResult stays false.
                for (int i = 0; i < permissions.length; i++) {
                    if (!TextUtils.isEmpty(permissions[i]) && permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        if (i < grantResult.length && grantResult[i] == PackageManager.PERMISSION_GRANTED) {
                            granted = true;
                        }
                    }
                }
            }

            if (granted) {
                // This uses the context and data stored by the latest share call.
                saveImageToGallery(context, hgShareData.getImgPath());
            } else {
                hgShareApiCallback.result(7, 1);
            }
        }
    }

    private void saveImageToGallery(final Context context, final String imagePath) {
        // Each save answers the callback of its own call, not of a later one.
        final HGShareApiCallback hgShareApiCallback = this.hgShareApiCallback;
        saveExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    //get bitmap
                    String[] splitPath = imagePath.split("/");
                    String fileName = splitPath[splitPath.length - 1];
                    // A file that does not decode leaves bitmap null; the compress call below then
                    // throws, and the catch reports 7.
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    String fileFullName;
                    if (!TextUtils.isEmpty(fileName)) {
                        String[] splitName = fileName.split("\\.");
                        if (splitName.length != 0) {
                            fileName = splitName[0];
                        } else {
                            fileName = "";
                        }
                    }
                    long milliSeconds = System.currentTimeMillis();
                    // The timestamp has one-second resolution, so two saves of the same source
                    // within one second produce the same name.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    fileFullName = sdf.format(new Date(milliSeconds));
                    if (!TextUtils.isEmpty(fileName)) {
                        fileFullName = fileName + "-" + fileFullName;
                    }

                    File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    String destPath = file.getAbsolutePath() + "/" + fileFullName + ".png";
                    // Below Android 10 the target path inside the app's external pictures
                    // directory is fixed. If that path already exists, as with a same-second
                    // repeat, success is reported without writing anything.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        if (new File(destPath).exists()) {
                            //文件已存在
                            hgShareApiCallback.result(0, 0);
                            return;
                        }
                    }


                    ContentValues values = new ContentValues(7);
                    values.put(MediaStore.Images.ImageColumns.TITLE, fileFullName);
                    values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileFullName);
                    values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, milliSeconds);
                    values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // The DATA column, holding the explicit file path, is set only below
                        // Android 10. From 10 on, only the names are passed and MediaStore picks
                        // the location.
                        values.put(MediaStore.Images.ImageColumns.DATA, destPath);
                    }
                    // A null or empty URI from insert ends the save with 7 before anything is
                    // written.
                    Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri == null || TextUtils.isEmpty(uri.toString())) {
                        hgShareApiCallback.result(7, 0);
                        return;
                    }
                    //save ops
                    boolean saved;
                    // try-with-resources closes the stream even when compress throws. PNG is
                    // lossless, so the quality value 100 has no effect.
                    try (OutputStream os = context.getContentResolver().openOutputStream(uri)) {
                        saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                    }
                    if(saved){
                        hgShareApiCallback.result(0, 0);
                    } else {
                        hgShareApiCallback.result(7, 0);
                    }

                } catch (Exception e) {
                    Log.d("HGSHARE", "e" + e.toString());
                    e.printStackTrace();
                    hgShareApiCallback.result(7, 0);
                }

            }
        });
    }
}
