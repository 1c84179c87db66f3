/*
 * Hosts a three-page pager for the home, credits and stats fragments and turns camera, video and
 * gallery-picker results into CompressionAsyncTask runs, one per media type. It implements
 * ActivityCallback so those tasks can send it action codes, either to show an interstitial ad or
 * to refresh the storage-credit badge and warn when credits run low. Picked URLs travel from
 * onActivityResult into the imgUrls and videoUrls fields. They stay there while the
 * keep-or-replace dialog is open, and compress reads them when a button is pressed. The
 * interstitial is loaded in onCreate and loaded again each time one is closed.
 */
package com.tt22.storagesavingcamera.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.tt22.storagesavingcamera.R;
import com.tt22.storagesavingcamera.async.CompressionAsyncTask;
import com.tt22.storagesavingcamera.enums.CompressType;
import com.tt22.storagesavingcamera.fragment.CreditsFragment;
import com.tt22.storagesavingcamera.fragment.HomeFragment;
import com.tt22.storagesavingcamera.fragment.StatsFragment;
import com.tt22.storagesavingcamera.util.AppUtil;
import com.tt22.storagesavingcamera.util.PathUtil;
import com.tt22.storagesavingcamera.util.PreferencesService;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("StatementWithEmptyBody")
public class ActivityHome extends AppCompatActivity implements ActivityCallback {

    /**
     * Codes 0 to 3 tag permission and startActivityForResult requests, while 4 to 7 are action
     * codes for callback, so the two groups never share a value.
     */
    public static final int REQUEST_PERMISSIONS = 0;
    public static final int REQUEST_MEDIA_CHOOSER = 1;
    public static final int REQUEST_TAKE_CAMERA_PHOTO = 2;
    public static final int RESQUEST_TAKE_VIDEO = 3;

    /**
     * CompressionAsyncTask imports these action codes statically and passes them back through
     * ActivityCallback.callback.
     */
    public static final int RESQUEST_REFRESH_STORAGE = 4;
    public static final int RESQUEST_INTERSTITIAL_AD = 5;
    public static final int RESQUEST_VIDEO_AD = 6;
    public static final int RESQUEST_GO_TO_CREDITS = 7;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private PreferencesService preferencesService;
    private ViewPager mViewPager;
    private TabLayout tabLayout;
    private TextView textViewCreditsBadge;
    private List<String> permissions;
    /**
     * Each chooser result replaces both lists, and compress reads them later from the dialog's
     * button handlers.
     */
    private List<String> imgUrls;
    private List<String> videoUrls;
    // ad vars
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // preferences
        preferencesService = PreferencesService.getInstance(this);

        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout = findViewById(R.id.view_pager_tab);
        // setupWithViewPager creates one tab per adapter page, so it has to run before
        // createTabIcons looks tabs up by index.
        tabLayout.setupWithViewPager(mViewPager);
        createTabIcons();

        textViewCreditsBadge = findViewById(R.id.textview_credits_badge_actionbar);

        // Passing false only sets the badge text, so no low-credit dialog appears at startup.
        validateStorageDisplay(false);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        // Each listed permission is checked on every launch, and only the ones not yet granted are
        // requested, together in one system prompt.
        permissions = new ArrayList<>();
        permissions.add(Manifest.permission.CAMERA);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);

        checkPermissions();

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, getResources().getString(R.string.ad_app_id));

        // Loading starts here so that an ad may already be ready when the first compression asks
        // for one.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.picture_ad_unit_id));
        mInterstitialAd.setAdListener(new AdPictureListener());
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Indices 0 to 2 follow the page order of SectionsPagerAdapter.getItem; getTabAt returns null
     * for a missing index, so the tab count and this method must change together.
     */
    private void createTabIcons() {
        ImageView tabOne = (ImageView) LayoutInflater.from(this).inflate(R.layout.view_custom_tab, null);
        tabOne.setImageResource(R.drawable.ic_home);
        tabLayout.getTabAt(0).setCustomView(tabOne);

        ImageView tabTwo = (ImageView) LayoutInflater.from(this).inflate(R.layout.view_custom_tab, null);
        tabTwo.setImageResource(R.drawable.ic_shop);
        tabLayout.getTabAt(1).setCustomView(tabTwo);

        ImageView tabThree = (ImageView) LayoutInflater.from(this).inflate(R.layout.view_custom_tab, null);
        tabThree.setImageResource(R.drawable.ic_chart);
        tabLayout.getTabAt(2).setCustomView(tabThree);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String url = null;
        if (requestCode == REQUEST_TAKE_CAMERA_PHOTO
                && resultCode == Activity.RESULT_OK) {
            // The URI returned by the camera app is preferred; when there is none, the static
            // HomeFragment.outputUri is used instead.
            if (data != null && data.getData() != null) {
                url = data.getData().toString();
            } else {
                url = HomeFragment.outputUri.toString();
            }
            // Camera captures are always compressed with override set to true, without asking the
            // user.
            new CompressionAsyncTask(ActivityHome.this, CompressType.photo, true).execute(url);
        } else if (requestCode == RESQUEST_TAKE_VIDEO
                && resultCode == Activity.RESULT_OK) {
            // Video results ignore the returned intent and always use HomeFragment.outputUri.
            url = HomeFragment.outputUri.toString();
            new CompressionAsyncTask(ActivityHome.this, CompressType.video, true).execute(url);
        } else if (requestCode == REQUEST_MEDIA_CHOOSER
                && resultCode == RESULT_OK) {

            List<String> pickedUrls = new ArrayList<>();
            if (data != null) {
                // A single pick arrives as getData, and several picks arrive as ClipData; with a
                // null intent nothing happens at all.
                if (data.getData() != null) {
                    // Single Selection
                    pickedUrls.add(getUrl(data.getData()));
                } else if (data.getClipData() != null) {
                    // Multiple Selection
                    ClipData clipData = data.getClipData();
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        Uri uri = item.getUri();
                        pickedUrls.add(getUrl(uri));
                    }
                }
                // An empty list shows the no-images message instead of the dialog.
                if (!pickedUrls.isEmpty()) {
                    imgUrls = new ArrayList<>();
                    videoUrls = new ArrayList<>();
                    for (String pickedUrl : pickedUrls) {

                        // A single unresolvable URL ends the whole batch: the method returns
                        // before the dialog, so no file from this selection is compressed.
                        if (pickedUrl == null) {
                            Toast.makeText(ActivityHome.this, "Chosen file cannot be compressed", Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Sorting is by case-sensitive suffix: clip.mp4 goes to videoUrls and
                        // photo.png to imgUrls, while photo.JPG or anim.gif matches neither list
                        // and is skipped without notice.
                        if (pickedUrl.endsWith(".mp4")) {
                            videoUrls.add(pickedUrl);
                        } else if (pickedUrl.endsWith(".jpg") || pickedUrl.endsWith(".jpeg") || pickedUrl.endsWith(".png")) {
                            imgUrls.add(pickedUrl);
                        }
                    }
                    // The dialog appears even when both lists end up empty, and compress then
                    // starts no task.
                    showOverrideChooser();
                } else {
                    Toast.makeText(ActivityHome.this, R.string.msg_no_images_picked, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void callback(int action) {
        // Codes that match no case, including the request codes 0 to 3, are ignored.
        switch (action) {
            case RESQUEST_REFRESH_STORAGE:
                validateStorageDisplay(true);
                break;
            // Video-ad requests from video compression are accepted but do nothing here.
            case RESQUEST_VIDEO_AD:
                break;
            case RESQUEST_INTERSTITIAL_AD:
                showInterstitialAd();
                break;
            case RESQUEST_GO_TO_CREDITS:
                // Page 1 is the credits page in SectionsPagerAdapter; the ad is then shown through
                // the static CreditsFragment.instance.
                mViewPager.setCurrentItem(1);
                CreditsFragment.instance.showVideoAd();
                break;
        }
    }

    private void showInterstitialAd() {
        // If the ad has not finished loading, the request is dropped. A new load starts only in
        // onAdClosed, so a failed load is not retried here.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Both buttons close the dialog; top-up goes through callback so that it takes the same path
     * as any other credits request.
     */
    private void createLowMemoryAlert() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityHome.this, R.style.ThemeDialogCustom);
        // Set message and cancelable properties.
        dialogBuilder.setMessage("Your memory credits is low. \nFree top-up now to prevent interruptions.");
        dialogBuilder.setCancelable(true);

        // Set listeners.
        dialogBuilder.setPositiveButton("Top-up Now", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback(RESQUEST_GO_TO_CREDITS);
                dialog.cancel();
            }
        });

        dialogBuilder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Create alert dialog object via builder
        AlertDialog alertDialog = dialogBuilder.create();

        // Show the alert dialog to user
        alertDialog.show();
    }

    /**
     * Unlike the low-credit alert, this one has no decline button, so it is dismissed only by
     * top-up or by cancelling it.
     */
    private void createNoMemoryAlert() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ActivityHome.this, R.style.ThemeDialogCustom);
        // Set message and cancelable properties.
        dialogBuilder.setMessage("Oh no! Out of memory credits. \nDon't worry tho.");
        dialogBuilder.setCancelable(true);

        // Set listeners.
        dialogBuilder.setPositiveButton("Free Top-up!", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                callback(RESQUEST_GO_TO_CREDITS);
                dialog.cancel();
            }
        });

        // Create alert dialog object via builder
        AlertDialog alertDialog = dialogBuilder.create();

        // Show the alert dialog to user
        alertDialog.show();
    }

    /**
     * getCount returns 3, so getItem is only asked for positions 0 to 2 and its default branch is
     * not reached through the pager.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return HomeFragment.newInstance("", "");
                case 1:
                    return CreditsFragment.newInstance("", "");
                case 2:
                    return StatsFragment.newInstance("", "");
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 3;
        }
    }

    /**
     * Only permissions not yet granted are gathered, so when everything is already granted no
     * prompt is shown.
     */
    private boolean checkPermissions() {
        List<String> uncheckedPermissions = new ArrayList<>();
        for (String permission : this.permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                uncheckedPermissions.add(permission);
            }
        }
        if (!uncheckedPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(this, uncheckedPermissions.toArray(new String[0]),
                    REQUEST_PERMISSIONS);
        }
        return false;
    }

    /**
     * The balance comes from PreferencesService, and AppUtil formats it with the flag set to true.
     */
    private void validateStorageDisplay(boolean checkUsage) {
        textViewCreditsBadge.setText(AppUtil.humanReadableByteCount(preferencesService.getStorage(), true));
        textViewCreditsBadge.invalidate();
        if (checkUsage) {
            checkUsage();
        }
    }

    /**
     * Thresholds are in bytes: a balance of 0 or below gives the out-of-credits dialog, 5000000
     * gives the low-credit dialog, and 10000001 or more gives no dialog.
     */
    private void checkUsage() {
        long remCredits = preferencesService.getStorage();
        if (remCredits <= 0) {
            createNoMemoryAlert();
        } else if (remCredits <= 10000000) {
            createLowMemoryAlert();
        }
    }

    /**
     * Returns null when PathUtil throws URISyntaxException, and onActivityResult treats null as a
     * file that cannot be compressed.
     */
    private String getUrl(Uri uri) {
        String url = null;
        try {
            url = PathUtil.getPath(ActivityHome.this, uri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * The keep button maps to compress(false) and the replace button to compress(true), so the
     * override flag follows the user's choice.
     */
    private void showOverrideChooser() {

        android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(ActivityHome.this, R.style.ThemeDialogCustom)
                .setMessage(R.string.confirm_keep_images)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(R.string.btn_keepPictures, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        compress(false);
                    }
                })
                .setNegativeButton(R.string.btn_replacePictures, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        compress(true);
                    }
                })
                .setNeutralButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    // Cancel starts no task; the lists stay until the next chooser result replaces
                    // them.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Starts up to two independent tasks, photos first. Each one has its own notification and ad
     * request, and the same override flag applies to both.
     */
    private void compress(boolean override) {
        if (!imgUrls.isEmpty()) {
            String[] urls = imgUrls.toArray(new String[imgUrls.size()]);
            new CompressionAsyncTask(ActivityHome.this, CompressType.photo, override).execute(urls);
        }
        if (!videoUrls.isEmpty()) {
            String[] urls = videoUrls.toArray(new String[videoUrls.size()]);
            new CompressionAsyncTask(ActivityHome.this, CompressType.video, override).execute(urls);
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Listens to the interstitial used for photo compression and reloads it after each close, so
     * the next showInterstitialAd call can find it loaded.
     */
    private class AdPictureListener extends AdListener {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Code to be executed when an ad request fails.
            Toast.makeText(ActivityHome.this, "Failed to load Ad!\nPlease check your connection", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onAdClosed() {
            // Code to be executed when the interstitial ad is closed.
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
