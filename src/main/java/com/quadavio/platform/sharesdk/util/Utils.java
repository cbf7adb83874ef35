/*
 * Static helpers for preparing share files: encoding a Bitmap to PNG bytes, turning a File into a
 * file or content Uri, copying images into share folders, and reading a JSON config from assets.
 * moveFile, moveToCacheShare and moveToShare all do the actual copy through moveFileCompat.
 * moveFileCompat deletes any existing target, then copies with Files.copy on O and later or with a
 * byte loop before that. Caught exceptions are printed and surface as null or false rather than
 * being thrown.
 */
package com.quadavio.platform.sharesdk.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    public static byte[] bmpToByteArray(@NonNull Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG ignores the quality value 100, so the output is lossless at the bitmap's own size.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        // With needRecycle true the caller must not use the bitmap afterwards; the encoded bytes
        // are already in the stream, so recycling here does not affect them.
        if (needRecycle)
            bitmap.recycle();
        byte[] imgData = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imgData;
    }


    public static Uri getUriFromFile(Context context, File imgFile) {
        Uri shareUri = null;
        // A null or missing file returns null without calling FileProvider.
        if (imgFile == null || !imgFile.exists()) {
            return shareUri;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus ".hgShareProvider" and has to match a
                // declared FileProvider; otherwise getUriForFile throws, the exception is printed
                // and null is returned.
                shareUri = FileProvider.getUriForFile(context, context.getPackageName() + ".hgShareProvider", imgFile);
            } else {
                shareUri = Uri.fromFile(imgFile);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
        return shareUri;
    }

    /**
     * 先在原目录下将 srcFile 重命名为 relativePath 中的文件名，再复制到 basePath 下 relativePath 对应的相对路径
     */
    public static synchronized boolean moveFile(File srcFile, String basePath, String relativePath) {

        // Example: basePath "/a/b/" with relativePath "/x/y/z.png" gives baseDir "/a/b",
        // fileName "z.png" and fileTempPath "/x/y". The target is /a/b/x/y/z.png, since File
        // collapses the doubled slash. Being static synchronized, all moves are serialized on the
        // Utils class.
        String baseDir = basePath;
        // Drops one trailing slash so the later "/" joins do not produce "//" after baseDir.
        if (basePath.endsWith("/")) {
            baseDir = baseDir.substring(0, baseDir.length() - 1);
        }

        StringBuilder filePath = new StringBuilder();
        // Drops one leading slash so split does not yield an empty first segment.
        if (relativePath.startsWith("/")) {
            filePath.append(relativePath.substring(1));
        } else {
            filePath.append(relativePath);
        }

        String parts[] = filePath.toString().split("/");
        StringBuilder fileTempPath = new StringBuilder();
        String fileName = "";
        // With a single segment such as "z.png", fileTempPath stays empty and the target becomes
        // baseDir + "//" + "z.png", which File treats as baseDir/z.png.
        if (parts.length > 1) {
            fileName = parts[parts.length - 1];
            for (int i = 0; i < parts.length - 1; i++) {
                fileTempPath.append("/").append(parts[i]);
            }

        } else {
            fileName = filePath.toString();
        }
        boolean state = false;
        //在原目录下重命名文件
        if (srcFile.renameTo(new File(srcFile.getParent() + "/" + fileName))) {
            // The rename happens in srcFile's own directory, so the file no longer exists under
            // its old name even when the later steps fail.
            File currentFile = new File(srcFile.getParent() + "/" + fileName);
            File path = new File(baseDir + "/" + fileTempPath);
            // 如果文件路径不存在则创建

            if (path.exists() || path.mkdirs()) {
                // Success means moveFileCompat returned non-null; the renamed file stays where it
                // is, so the net effect is a copy under the new name.
                return moveFileCompat(currentFile, new File(baseDir + "/" + fileTempPath + "/" + fileName)) != null;
            } else {
                // The target directory was missing and mkdirs could not create it.
                return false;
            }

        }
        // Reached only when renameTo fails, so the result is false.
        return state;
    }

    @Nullable
    private static String moveFileCompat(@NonNull File srcFile, @NonNull File destPath) {
        String path = null;
        // 对于已存在文件进行删除
        if (destPath.exists()) {
            // The existing target is deleted first, because Files.copy without options throws
            // FileAlreadyExistsException when the destination exists.
            destPath.delete();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // 复制文件从源到目的
                Files.copy(srcFile.toPath(), destPath.toPath());
                path = destPath.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            //android O 以下，对于旧文件进行删除
            boolean succeeded = true;
            // If the earlier delete failed the file still exists, so deletion is retried once, and
            // a second failure returns null.
            if (destPath.exists()) {

                succeeded = destPath.delete();
            }
            if (!succeeded) {
                return path;
            }

            // 从源文件读取比特到目的文件
            try (FileInputStream inStream = new FileInputStream(srcFile);
                 FileOutputStream outStream = new FileOutputStream(destPath)) {
                byte[] buffer = new byte[1024];
                int count;
                // read returns -1 at end of stream, so the loop stops there; a zero-length read
                // writes nothing and loops again.
                while ((count = inStream.read(buffer)) > -1) {
                    outStream.write(buffer, 0, count);
                }

                // 清空缓冲, 输出流随后关闭
                outStream.flush();
                succeeded = true;
            } catch (FileNotFoundException e) {
                succeeded = false;
                e.printStackTrace();
            } catch (IOException e) {
                succeeded = false;
                e.printStackTrace();
            }
            if (succeeded) {
                // Only the name, for example "shareCache-12345.png", is returned here; it is
                // non-empty, which is all the callers check.
                path = destPath.getName();
            }
        }

        return path;
    }


    /**
     * 拷贝到缓存中  一般路径为 data/data/packagename/cache/share
     */
    public static File moveToCacheShare(Context context, String srcFilePath) {
        File file = new File(srcFilePath);
        File desFile = null;

        // A missing source returns null, and the cache folder is left untouched.
        if (!file.exists()) {
            file = null;
        } else {

            // A file sitting directly in cacheDir/share is returned as it is, with no copy and no
            // cleanup.
            if (file.getParent() != null && file.getParent().equals(context.getCacheDir()+ File.separator +"share")) {
                //文件位于缓存 share 目录下，则不采用拷贝
                desFile = file;
            }
            else{
                File shareCache = new File(context.getCacheDir()+ File.separator +"share");
                //清理之前生成的 shareCache 缓存文件
                try {
                    if (shareCache.exists() && shareCache.isDirectory()) {
                        File files[] = shareCache.listFiles();
                        if (files != null) {
                            for (File childFile : files) {
                                Log.d("HGSHARE", "fileName" + childFile.getName());
                                // matches() needs the whole name to fit, so only files whose names
                                // start with "shareCache" are deleted, and that includes every
                                // name this method creates.
                                Pattern pattern = Pattern.compile("shareCache.*");
                                Matcher matcher = pattern.matcher(childFile.getName());
                                if (matcher.matches()) {
                                    childFile.delete();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The name uses whole seconds: time 12345678 ms gives "shareCache-12345.png". A
                // second call in the same second reuses the name, and moveFileCompat replaces the
                // earlier file.
                File dest = new File(context.getCacheDir()+ File.separator +"share"+ File.separator +"shareCache-" + System.currentTimeMillis() / 1000 + ".png");
                if (!shareCache.exists()) {
                    // The result of mkdirs is not checked; if the folder cannot be made, the copy
                    // fails and null is returned.
                    shareCache.mkdirs();
                }
                // A non-empty string from moveFileCompat means the copy succeeded on either
                // branch.
                if (!TextUtils.isEmpty(moveFileCompat(file, dest))) {
                    desFile = dest;
                }
            }
        }

        return desFile;
    }


    public static File moveToShare(Context context, String srcFilePath) {

        File file = new File(srcFilePath);
        File desFile = null;


        if (!file.exists()) {
            file = null;
        } else {

            // A file already directly in externalCacheDir/share is returned without copying; any
            // other file is copied there under its own name, replacing a file with the same name.
            if (file.getParent() != null && file.getParent().equals(context.getExternalCacheDir() + File.separator + "share")) {
                //文件位于 share 目录下，则不采用拷贝
                desFile = file;
            } else {
                desFile = new File(context.getExternalCacheDir() + File.separator + "share" + File.separator + file.getName());
                File sharePath = new File(context.getExternalCacheDir() + File.separator + "share");
                if (!sharePath.exists()) {
                    sharePath.mkdirs();
                }
                // The success branch is empty; only failure changes the result, setting desFile
                // back to null.
                if (!TextUtils.isEmpty(moveFileCompat(file, desFile))) {
                } else {
                    desFile = null;
                }
            }
        }

        return desFile;
    }


    @Nullable
    public static JSONObject readLocalConfigMapping(Context context) {

        String line = "";
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager am = context.getAssets();
        // Reads the asset line by line; the line breaks are dropped, which JSON parsing does not
        // need.
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                am.open("HGShareSDKConfig.json")))) {
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            // A missing or unreadable asset is printed here and leaves the builder empty, which
            // leads to a null return.
            e.printStackTrace();
        }
        // Both an empty asset and invalid JSON end in a null return.
        if (stringBuilder.length() != 0) {
            try {
                return new JSONObject(stringBuilder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return null;
    }


}
