/*
 * Robolectric tests that drive ActivityHome end to end. Each one starts the activity, plays the
 * camera or the picker by writing a file and returning a result, then checks files, database
 * records, the stored credit, the badge text, notifications and dialogs. AsyncTasks run inline and
 * the main looper is idled after each result, so compression has finished before the assertions
 * run. A fake media-store provider records every inserted path and answers lookups by row number.
 */
package com.tt22.storagesavingcamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.tt22.storagesavingcamera.activity.ActivityHome;
import com.tt22.storagesavingcamera.dao.AppDatabase;
import com.tt22.storagesavingcamera.fragment.CreditsFragment;
import com.tt22.storagesavingcamera.fragment.HomeFragment;
import com.tt22.storagesavingcamera.model.CompressRecord;
import com.tt22.storagesavingcamera.util.AppUtil;
import com.tt22.storagesavingcamera.util.PreferencesService;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each job as a user does it: ActivityHome started as the launcher starts it; the camera's and
 * the picker's part played by writing their file and returning their result.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityHomeTest {

    private ActivityHome home;
    /**
     * The fake media store registered in setUp; its path list shows which files reached the
     * gallery.
     */
    private Gallery gallery;

    @Before
    public void setUp() {
        // Swapping the executor before the activity starts makes every AsyncTask run on the
        // calling thread, so its work is done once the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        // Registering under MediaStore.AUTHORITY routes the app's media-store inserts, queries and
        // calls to Gallery.
        gallery = Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // setup runs create, start, post-create, resume and visible in order, as a launch from the
        // launcher would.
        home = Robolectric.buildActivity(ActivityHome.class).setup().get();
    }

    @Test
    public void homeScreenShowsThreeTabsAndTheStartingCredit() {
        // The pager has three pages; the other tests use index 1 as the credits page and index 2
        // as the stats tab.
        assertEquals(3, ((TabLayout) home.findViewById(R.id.view_pager_tab)).getTabCount());
        // The starting 100,000,000 bytes, shown with SI units.
        assertEquals("100.0 MB", badge());
        // At least one permission is requested at start; which permissions is not checked.
        assertTrue(shadowOf(home).getLastRequestedPermission().requestedPermissions.length > 0);
    }

    @Test
    public void photoIsCompressedInPlaceRecordedChargedAndOpenedFromItsNotification() throws Exception {
        File photo = capture(R.id.button_take_photo, MediaStore.ACTION_IMAGE_CAPTURE);
        List<CompressRecord> records = records();
        assertEquals(1, records.size());
        CompressRecord record = records.get(0);
        assertTrue(record.getCompressedSize() < record.getInitialSize());
        // Equal lengths show that the compressed photo took the original's own path.
        assertEquals(photo.length(), record.getCompressedSize());
        // Only the bytes saved, initial minus compressed, are charged against the credit.
        assertEquals(PreferencesService.STARTING_STORAGE - record.getInitialSize() + record.getCompressedSize(), credit());
        assertEquals(AppUtil.humanReadableByteCount(credit(), true), badge());
        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(manager).getAllNotifications().get(0);
        // Tapping the notification opens the compressed photo as an image through ACTION_VIEW.
        Intent view = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals(Uri.fromFile(photo), view.getData());
        // The photo's path reaches the fake media store as a gallery row.
        assertTrue(gallery.paths.contains(photo.getPath()));
    }

    @Test
    public void videoIsCompressedInPlaceAtHalfSize() throws Exception {
        File video = capture(R.id.button_take_video, MediaStore.ACTION_VIDEO_CAPTURE);
        // The clip is re-encoded in place; the checks expect 48 by 32 frames after halving, all 10
        // frames kept, and a smaller file.
        DemuxerTrackMeta meta = videoMeta(video);
        assertEquals(48, meta.getVideoCodecMeta().getSize().getWidth());
        assertEquals(32, meta.getVideoCodecMeta().getSize().getHeight());
        assertEquals(10, meta.getTotalFrames());
        assertTrue(video.length() < records().get(0).getInitialSize());
    }

    @Test
    public void pickedFilesAreCompressedBesideOrOverTheOriginals() throws Exception {
        File folder = home.getExternalFilesDir(null);
        File photo = writeJpeg(new File(folder, "a.jpg"));
        File video = copyClip(new File(folder, "b.mp4"));
        long photoSize = photo.length();
        long videoSize = video.length();
        // ClipData carries both picks, as a multi-select picker returns them.
        ClipData both = ClipData.newRawUri("", Uri.fromFile(photo));
        both.addItem(new ClipData.Item(Uri.fromFile(video)));
        Intent result = new Intent();
        result.setClipData(both);
        pick(result);
        // The positive choice keeps the originals and writes _compressed siblings; the assertions
        // below check both.
        clickOverrideChooser(DialogInterface.BUTTON_POSITIVE);
        assertEquals(photoSize, photo.length());
        assertEquals(videoSize, video.length());
        assertTrue(new File(folder, "a_compressed.jpg").length() < photoSize);
        assertTrue(new File(folder, "b_compressed.mp4").length() < videoSize);
        assertEquals(2, records().size());

        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, photo.getPath());
        // A single pick comes back as data. It is a content URI from the fake media store that
        // PathUtil's media-store query resolves back to the photo's path.
        pick(new Intent().setData(gallery.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row)));
        // The negative choice compresses over the original, so the photo file itself shrinks.
        clickOverrideChooser(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(photo.length() < photoSize);
    }

    @Test
    public void unusablePicksAreReportedAndNothingIsCompressed() {
        // An authority PathUtil cannot resolve gives null, which shows the failure toast.
        pick(new Intent().setData(Uri.parse("content://nowhere/1")));
        assertEquals("Chosen file cannot be compressed", ShadowToast.getTextOfLatestToast());
        // An intent with neither data nor ClipData counts as no pick.
        pick(new Intent());
        assertEquals(home.getString(R.string.msg_no_images_picked), ShadowToast.getTextOfLatestToast());
        // Neither pick reaches the override chooser, and nothing is recorded.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertEquals(0, records().size());
    }

    @Test
    public void lowCreditDialogTopsUpThroughTheRewardedAd() throws Exception {
        // Leaves 10,000,001 bytes before the capture; once the photo's saving is charged, the
        // low-credit dialog is expected.
        PreferencesService.getInstance(home).useMemoryStorage(PreferencesService.STARTING_STORAGE - 10000001);
        capture(R.id.button_take_photo, MediaStore.ACTION_IMAGE_CAPTURE);
        AlertDialog low = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(low).getMessage().toString().contains("low"));
        long credit = credit();
        // The positive button moves the pager to the credits page and adds one top-up, and the
        // badge follows the new credit.
        low.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) home.findViewById(R.id.container)).getCurrentItem());
        assertEquals(credit + CreditsFragment.TOP_UP_STORAGE, credit());
        assertEquals(AppUtil.humanReadableByteCount(credit(), true), badge());
        // Pressing the watch button on the page itself gives a second top-up.
        CreditsFragment.instance.getView().findViewById(R.id.button_watch_video).performClick();
        assertEquals(credit + 2 * CreditsFragment.TOP_UP_STORAGE, credit());
    }

    @Test
    public void emptyCreditRaisesTheOutOfCreditDialog() throws Exception {
        // Leaves a single byte before the capture, and the out-of-memory message is expected.
        PreferencesService.getInstance(home).useMemoryStorage(PreferencesService.STARTING_STORAGE - 1);
        capture(R.id.button_take_photo, MediaStore.ACTION_IMAGE_CAPTURE);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Out of memory"));
    }

    @Test
    public void statsTabShowsTheTotalsAgainEachTimeItIsShown() throws Exception {
        TabLayout tabs = (TabLayout) home.findViewById(R.id.view_pager_tab);
        // Selecting the tab makes the pager call setUserVisibleHint, which reads the totals again.
        tabs.getTabAt(2).select();
        TextView stats = (TextView) home.findViewById(R.id.textview_stats);
        assertTrue(stats.getText().toString().contains("Photo batches: 0"));
        tabs.getTabAt(0).select();
        capture(R.id.button_take_photo, MediaStore.ACTION_IMAGE_CAPTURE);
        capture(R.id.button_take_video, MediaStore.ACTION_VIDEO_CAPTURE);
        // Returning after one photo and one video must show one batch of each, with the summed
        // sizes formatted as StatsFragment formats them.
        tabs.getTabAt(2).select();
        List<CompressRecord> records = records();
        long initial = records.get(0).getInitialSize() + records.get(1).getInitialSize();
        long compressed = records.get(0).getCompressedSize() + records.get(1).getCompressedSize();
        assertEquals(home.getString(R.string.msg_stats, 1, 1, AppUtil.humanReadableByteCount(initial, true),
                AppUtil.humanReadableByteCount(compressed, true),
                AppUtil.humanReadableByteCount(initial - compressed, true)), stats.getText().toString());
    }

    /**
     * Presses a capture button; the camera writes its file (a JPEG, or the test clip for a video)
     * at outputUri and returns RESULT_OK.
     */
    private File capture(int button, String action) throws Exception {
        home.findViewById(button).performClick();
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(action, camera.getAction());
        File file = new File(HomeFragment.outputUri.getPath());
        // By the time the camera starts, the output path is already in the fake media store.
        assertTrue(gallery.paths.contains(file.getPath()));
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            writeJpeg(file);
        } else {
            copyClip(file);
        }
        // The result carries no intent, so the file's location can come only from outputUri.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        // Idling runs the posted result handling and the inline compression before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return file;
    }

    /**
     * The host's media store: the camera's output URI and picked content URIs resolve through it.
     */
    public static class Gallery extends ContentProvider {
        /**
         * Row ids are 1-based positions in this list, so the first insert gets id 1.
         */
        final List<String> paths = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            ContentValues row = new ContentValues();
            row.put(MediaStore.MediaColumns.DATA, arg);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Files.getContentUri("external"), row));
            return out;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            paths.add(values.getAsString(MediaStore.MediaColumns.DATA));
            // For example, the third insert into the images table returns that table's URI with /3
            // appended.
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // Answers only by the id at the end of the URI: id 2 gives the second path. Projection
            // and selection are ignored.
            cursor.addRow(new Object[]{paths.get((int) ContentUris.parseId(uri) - 1)});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private void pick(Intent result) {
        // Starts the chooser, then answers the intent it started with RESULT_OK and the given
        // result.
        home.findViewById(R.id.button_pick_media).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, result);
    }

    /**
     * The override chooser is a support-library AlertDialog, not a platform one, so it is found
     * through ShadowDialog and cast to that type.
     */
    private void clickOverrideChooser(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling lets the compression started by the button finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static File writeJpeg(File file) throws Exception {
        // Gradients plus seeded noise give a 320 by 240 JPEG that shrinks when re-saved at quality
        // 50. The fixed seed makes the file sizes the same on every run.
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(7);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 320; x++) {
                image.setRGB(x, y, (x << 16) + (y << 8) + random.nextInt(64));
            }
        }
        ImageIO.write(image, "jpg", file);
        return file;
    }

    private static File copyClip(File file) throws Exception {
        // The clip is read from the root of the test resources, and REPLACE_EXISTING lets it
        // overwrite a file already at the target, such as the camera's path.
        try (InputStream clip = ActivityHomeTest.class.getResourceAsStream("/clip.mp4")) {
            Files.copy(clip, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    private static DemuxerTrackMeta videoMeta(File file) throws Exception {
        // Reads the video track's metadata, size and frame count, from the MP4.
        return MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(file)).getVideoTrack().getMeta();
    }

    private List<CompressRecord> records() {
        // Opens and closes its own database for each read, as StatsFragment does, so it sees every
        // row the activity has inserted.
        AppDatabase database = AppDatabase.open(home);
        try {
            return database.compressRecordDao().getAllRecords();
        } finally {
            database.close();
        }
    }

    private long credit() {
        // Goes through the same singleton as the app, so it reads the value the app last applied.
        return PreferencesService.getInstance(home).getStorage();
    }

    private String badge() {
        // The action-bar badge text as currently displayed.
        return ((TextView) home.findViewById(R.id.textview_credits_badge_actionbar)).getText().toString();
    }
}
