/*
 * Saves images and videos into the device's shared media collection and opens the system share
 * chooser for text, links and images. Each public entry point posts a Runnable to the game handler
 * from PubShareService, so the work runs later on that handler's thread and reports nothing back
 * directly. Utils.getActivity() must return a live activity by then. Android Q and later write
 * through MediaStore, while older versions copy or move files into public external storage and
 * then ask the media scanner to index them. The chooser is given a PendingIntent that targets this
 * same class as a BroadcastReceiver, so onReceive is how a chosen share target reaches the static
 * callback.
 */
package com.dralerix.melteno.template;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.tinypiece.android.common.support.FileSupport;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

public class UnityShare extends BroadcastReceiver {

    /**
     * Single shared slot set from outside; while it is null, onReceive does nothing.
     */
    public static UnityShareCallback sUnityShareCallback;

    /**
     * Supplies the folder name that moveOrCopyToExternalStorage creates under external storage.
     */
    public static String getAppLable(final Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        // A zero labelRes means the label is a literal, so nonLocalizedLabel is read directly; if
        // that is also null the package name is used.
        CharSequence label = stringId == 0 ? applicationInfo.nonLocalizedLabel : context.getString(stringId);

        // An empty label also falls back to the package name, not only a null one.
        if(!TextUtils.isEmpty(label)) {
            return label.toString();
        }

        return context.getPackageName();
    }

    public static String moveOrCopyToExternalStorage(final Context context, final String filepath) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return filepath;
        }

        File srcFile = new File(filepath);
        if (!srcFile.isFile()) {
            return filepath;
        }

        String rootdirpath = Environment.getExternalStorageDirectory() + "/" + getAppLable(context);
        File path = new File(rootdirpath);
        if(!path.isDirectory()) {
            try {
                // If the directory cannot be created, or creating it is denied, the file stays
                // where it is.
                boolean result = path.mkdirs();
                if (!result) {
                    return filepath;
                }
            } catch (SecurityException se) {
                return filepath;
            }

        }

        String rootfilepath = rootdirpath + "/" + srcFile.getName();

        boolean ret = false;

        File rootfile = new File(rootfilepath);
        try {
            // Renaming moves the file without copying bytes, but it returns false in cases such as
            // a different mount point, so the copy below is the fallback. A thrown
            // RuntimeException is swallowed and also leads to the copy.
            ret = srcFile.renameTo(rootfile);
        }catch (RuntimeException e) {

        }

        if (ret) {
            return rootfilepath;
        }

        // A successful copy leaves the source in place, so both files exist afterwards.
        ret = FileSupport.copyFileTo(filepath, rootfilepath);
        if(ret) {
            return rootfilepath;
        }

        return filepath;
    }

    /**
     * Streams the file into a content URI in 1 KB chunks. Any failure, including a null output
     * stream, returns false; the streams are closed either way.
     */
    static public boolean writeFileToUri(ContentResolver resolver, final File src, final Uri uri) {
        try (FileInputStream instream = new FileInputStream(src);
             OutputStream outstream  = resolver.openOutputStream(uri)) {
            byte[] buffer = new byte[1024];
            int byteread = -1;
            while( -1 != (byteread = instream.read(buffer))) {
                outstream.write(buffer, 0, byteread);
            }
            outstream.flush();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    static public void shareViaAlbum(final String imageFilePath) {
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = Utils.getActivity();
                    String imageName = new File(imageFilePath).getName();
                    // A dot at index 0 does not count as an extension, so ".tmp" becomes
                    // ".tmp_<millis>". With "shot.v2.png" and millis 12345, the last dot is used,
                    // giving "shot.v2_12345.png". The timestamp keeps repeated saves of one file
                    // from colliding.
                    if(imageName.indexOf(".")>0){
                        int index = imageName.lastIndexOf(".");
                        String ex = imageName.substring(index);
                        imageName = imageName.substring(0,index) + "_" + System.currentTimeMillis() + ex;
                    }else{
                        imageName = imageName + "_" + System.currentTimeMillis();
                    }
                    String imagepath = null;
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        // The framework's insertImage returns the new entry's URI as a string, or
                        // null on failure, and a null result skips the scan.
                        imagepath = MediaStore.Images.Media.insertImage(activity.getContentResolver(), imageFilePath, imageName, "");
                    } else {
                        String outputdir =  Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/";
                        String outputfile = outputdir + imageName;

                        // A failed copy into Pictures ends the task with no scan and no report.
                        if (!FileSupport.copyFileTo(imageFilePath, outputfile)) {
                            return;
                        }
                        imagepath = outputfile;
                    }

                    if (!TextUtils.isEmpty(imagepath)) {
                        // The MIME type given is image/jpeg whatever the file's extension, and the
                        // completion listener ignores its result.
                        MediaScannerConnection.scanFile(activity, new String[]{imagepath}, new String[]{"image/jpeg"},
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates a MediaStore image row and fills it from the file; on a failed write the row is
     * removed and null is returned.
     */
    static public Uri insertImage(ContentResolver cr, String imagePath, String name, String description) {

        final ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, description);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, so one clock reading of 5000 ms
        // stores 5 and 5000.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());

        File imageFile = new File(imagePath);

        // A null URI means no row was created, so nothing is written and null is returned.
        Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri != null) {
            boolean result = writeFileToUri(cr, imageFile, uri);
            if (!result) {
                cr.delete(uri, null, null);
                uri = null;
            }
        }

        return uri;
    }

    static public void shareVideoViaAlbum(final String videoFilePath, final String title) {
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(new Runnable() {
            @Override
            public void run() {
                try {
                    Activity activity = Utils.getActivity();
                    String videoName = videoFilePath;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    } else {
                        // Before Q, this may move the clip out of its original location, so the
                        // path used from here on can differ from videoFilePath.
                        videoName = moveOrCopyToExternalStorage(activity, videoFilePath);
                    }
                    File videoFile = new File(videoName);
                    final ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.TITLE, title);
                    values.put(MediaStore.Video.Media.DISPLAY_NAME, videoFile.getName());
                    values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
                    // DATA names the file only when it was moved to external storage; otherwise the
                    // store makes its own file, which the content is copied into below, so the
                    // original is never opened for writing. SIZE describes the file at videoName.
                    if (!videoName.equals(videoFilePath)) {
                        values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
                    }
                    values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                    // File.length() gives 0 if the file at videoName is missing.
                    values.put(MediaStore.Video.Media.SIZE, videoFile.length());

                    Uri uri = activity.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                    // A null URI, or one without a path, skips both the copy and the scan without
                    // deleting anything.
                    if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
                        // The file was not moved to external storage, so copy its content into the new entry;
                        // an entry that the copy left empty is removed, and nothing is scanned
                        if (videoName.equals(videoFilePath) && !writeFileToUri(activity.getContentResolver(), videoFile, uri)) {
                            activity.getContentResolver().delete(uri, null, null);
                            return;
                        }

                        // This scans videoFile's path, which is the relocated file before Q and
                        // the original path otherwise.
                        MediaScannerConnection.scanFile(activity, new String[]{videoFile.getAbsolutePath()}, new String[]{"video/mp4"},
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns an existing image path into a FileProvider content URI under the authority
     * "<package>.provider", which must match the app's provider declaration. A missing file, or a
     * null or empty path, results in a text-only share.
     */
    static public void shareViaOS(final String title, final String url, final String imageFilePath) {
        PubShareService.getInstance().getGameHandler().loadHandlerPostMethod(new Runnable() {
            @Override
            public void run() {
                Uri fileUri = null;
                if (imageFilePath != null && !imageFilePath.isEmpty()) {
                    File file = new File(imageFilePath);
                    if (file.exists()) {
                        Activity activity = Utils.getActivity();
                        fileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName()+".provider", file);
                    }
                }

                _shareViaOS(title, url, fileUri);
            }
        });
    }

    private static void _shareViaOS(final String title, final String url, final Uri image) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setAction(Intent.ACTION_SEND);

        // A non-null image whose getPath() is null leaves the intent with no type at all.
        if (image == null) {
            intent.setType("text/plain");
        } else {
            if(image.getPath() != null) {
                intent.setType("image/*");
            }
        }

        if (title != null && !title.isEmpty()) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }

        if (url != null && !url.isEmpty()) {
            if (title != null && !title.isEmpty()) {
                // When both are present, the text is the title, then a newline and carriage
                // return, then the url. The title is also sent separately as the subject.
                intent.putExtra(Intent.EXTRA_TEXT, String.format("%s\n\r%s", title, url));
            } else {
                intent.putExtra(Intent.EXTRA_TEXT, url);
            }
        }

        if (image != null) {
            intent.putExtra(Intent.EXTRA_STREAM, image);
            // This grant lets the receiving app open the FileProvider URI, which it could not read
            // otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        // Android S and later require PendingIntents to state whether they are mutable, so
        // FLAG_IMMUTABLE is added only there.
        int flag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? (PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.FLAG_UPDATE_CURRENT;

        Intent intentBroadcast = new Intent(Utils.getActivity(), UnityShare.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every share reuse one PendingIntent
        // instead of creating a new one each time.
        PendingIntent callback = PendingIntent.getBroadcast(Utils.getActivity(), 0, intentBroadcast, flag);
        // The chooser fires this sender only when the user picks a target, so cancelling the
        // chooser never reaches onReceive.
        Intent chooserIntent = Intent.createChooser(intent, null, callback.getIntentSender());

        try {
            // ActivityNotFoundException is a RuntimeException, so a device with no handler only
            // logs the error.
            Utils.getActivity().startActivity(chooserIntent);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(sUnityShareCallback != null) {
            sUnityShareCallback.onUnityShareResult(true);
        }
    }
}
