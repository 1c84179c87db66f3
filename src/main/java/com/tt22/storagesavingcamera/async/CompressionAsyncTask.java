/*
 * Compresses a batch of photo or video files off the UI thread, stores the byte totals as a
 * CompressRecord and deducts the bytes saved from the stored storage balance. The constructor
 * opens the database and gets the notification service on the calling thread. onPreExecute shows
 * an indeterminate notification and asks the host for an ad. doInBackground fills the shared
 * compressRecord through handleCompression. onPostExecute saves that record, closes the database,
 * completes the notification and has the host refresh its storage display. compressRecord carries
 * state between these stages, and an AsyncTask runs only once, so each batch needs a new task.
 */
package com.tt22.storagesavingcamera.async;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.Settings;
import android.widget.Toast;

import com.tt22.storagesavingcamera.R;
import com.tt22.storagesavingcamera.activity.ActivityCallback;
import com.tt22.storagesavingcamera.dao.AppDatabase;
import com.tt22.storagesavingcamera.dao.CompressRecordDao;
import com.tt22.storagesavingcamera.enums.CompressType;
import com.tt22.storagesavingcamera.model.CompressRecord;
import com.tt22.storagesavingcamera.util.AppUtil;
import com.tt22.storagesavingcamera.util.PictureUtil;
import com.tt22.storagesavingcamera.util.PreferencesService;

import java.io.File;
import java.util.Arrays;
import java.util.UUID;

import static com.tt22.storagesavingcamera.activity.ActivityHome.RESQUEST_INTERSTITIAL_AD;
import static com.tt22.storagesavingcamera.activity.ActivityHome.RESQUEST_REFRESH_STORAGE;
import static com.tt22.storagesavingcamera.activity.ActivityHome.RESQUEST_VIDEO_AD;

public class CompressionAsyncTask extends AsyncTask<String, Void, Void> {

    private Context mContext;
    private ActivityCallback activityCallback;
    private boolean override;
    private CompressType compressType;
    private CompressRecord compressRecord;
    private AppDatabase appDatabase;
    private CompressRecordDao compressRecordDao;
    private int notificationId;
    private Notification.Builder notificationBuilder;
    private Notification notification;
    private NotificationManager notificationManager;
    private PreferencesService preferencesService;

    /**
     * The callback supplies both the Context and the target of later action codes. The random
     * notificationId keeps the notifications of tasks running side by side, such as a photo and a
     * video batch, apart.
     */
    public CompressionAsyncTask(ActivityCallback activityCallback, CompressType compressType, boolean override) {
        this.activityCallback = activityCallback;
        this.mContext = activityCallback.getContext();
        this.override = override;
        this.compressType = compressType;

        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(mContext.getApplicationContext());
        notificationId = UUID.randomUUID().hashCode();

        preferencesService = PreferencesService.getInstance(mContext);

        appDatabase = AppDatabase.open(mContext);
        compressRecordDao = appDatabase.compressRecordDao();
    }

    @Override
    protected void onPreExecute() {
        // The record is created on the UI thread before doInBackground starts, which then writes
        // paths and sizes into it.
        compressRecord = new CompressRecord(compressType);
        createNotification();
        // Photos ask for an interstitial; the video code is passed too, but ActivityHome does
        // nothing with it.
        activityCallback.callback(compressType == CompressType.photo ? RESQUEST_INTERSTITIAL_AD : RESQUEST_VIDEO_AD);
    }

    @Override
    protected Void doInBackground(String... params) {
        // All input paths are stored before any compression, so the record lists the full batch
        // even if the loop stops early.
        compressRecord.setFilePaths(Arrays.asList(params));
        handleCompression(params);
        return null;
    }

    @Override
    protected void onPostExecute(Void nothing) {
        // The bytes saved are the initial size minus the compressed size. For example, 6000000 -
        // 1500000 = 4500000, and that difference is also what useMemoryStorage receives.
        long difference = compressRecord.getInitialSize() - compressRecord.getCompressedSize();
        String message = String.format(mContext.getString(R.string.msg_compressed),
                AppUtil.humanReadableByteCount(compressRecord.getInitialSize(), true),
                AppUtil.humanReadableByteCount(compressRecord.getCompressedSize(), true),
                AppUtil.humanReadableByteCount(difference, true));

        // The record is inserted before close, because the DAO comes from this database and the
        // database is closed right after.
        compressRecordDao.insertRecord(compressRecord);
        appDatabase.close();
        endNotification(message);

        preferencesService.useMemoryStorage(difference);

        // Runs after useMemoryStorage, so the refreshed display and usage check read the balance
        // after this deduction.
        updateStorageDisplay();
    }

    private void updateStorageDisplay() {
        activityCallback.callback(RESQUEST_REFRESH_STORAGE);
    }

    /**
     * Both totals are running sums written to the record after each file. For example, 4000000 and
     * 2000000 bytes compressed to 1000000 and 500000 give 6000000 and 1500000.
     */
    private void handleCompression(String[] urls) {
        long totalInitialSize = 0;
        long totalCompressedSize = 0;
        for (String url : urls) {
            // Setup for compression
            if (url == null) {
                return;
            }
            String file = AppUtil.getQualifiedFileName(url, false);
            File image = new File(file);
            totalInitialSize += image.length();

            compressRecord.setInitialSize(totalInitialSize);

            switch (compressType) {
                case photo:
                    url = PictureUtil.compressImage(mContext, file, override);
                    // Gallery titles come from the source file for photos but from the compressed
                    // output path for videos.
                    PictureUtil.addImageToGallery(mContext, url, AppUtil.getTitle(file), AppUtil.getTitle(file), System.currentTimeMillis());
                    break;
                case video:
                    // mkdirs returns false when the folder already exists, so the video is skipped
                    // only when the parent path is not a directory afterwards.
                    File parentPathFile = new File(image.getParent());
                    if (!parentPathFile.mkdirs()) {
                        if (!parentPathFile.isDirectory()) {
                            url = "";
                            break;
                        }
                    }
                    url = PictureUtil.compressVideo(mContext, file, override);
                    PictureUtil.addVideoToGallery(mContext, url, AppUtil.getTitle(url), AppUtil.getTitle(url), System.currentTimeMillis());
                    break;
                default:
                    url = "";
                    break;
            }
            // The compressed size is read from whatever path the switch left in url.
            File compressedImage = new File(AppUtil.getQualifiedFileName(url, false));
            totalCompressedSize += compressedImage.length();
            compressRecord.setCompressedSize(totalCompressedSize);
        }
    }

    private void createNotification() {
        String message = String.format("Compressing %s", compressType == CompressType.photo ? "Photo(s)" : "Video(s)");
        Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        notificationBuilder
                .setSmallIcon(R.drawable.not_photo_add)
                .setWhen(System.currentTimeMillis())
                // Set in between task
                .setContentText(message)
                .setProgress(0, 0, true);

        notification = notificationBuilder.build();

        notificationManager.notify(notificationId, notification);
    }

    private void endNotification(String message) {
        Toast.makeText(mContext.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        // Set completion properties
        notificationBuilder
                .setSmallIcon(R.drawable.not_check)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(String.format("%s compressed", compressType == CompressType.photo ? "Photo(s)" : "Video(s)"))
                .setContentText(message)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                .setAutoCancel(true)
                .setProgress(0, 0, false);

        // Connect to end product
        if (compressRecord.getFilePaths() != null && compressRecord.getFilePaths().get(0) != null) {
            // The notification opens the first path passed to execute, which is an input path and
            // not necessarily the compressed output.
            notificationBuilder.setContentIntent(openUri(compressRecord.getFilePaths().get(0)));
        }
        notification = notificationBuilder.build();

        // Notify notification of completion
        notificationManager.notify(notificationId, notification);
    }

    private PendingIntent openUri(String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(AppUtil.getQualifiedFileName(url, true)), compressType == CompressType.photo ? "image/*" : "video/*");
        // FLAG_ONE_SHOT makes the PendingIntent usable only once, so tapping the notification
        // opens the file a single time.
        return PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);
    }

}
