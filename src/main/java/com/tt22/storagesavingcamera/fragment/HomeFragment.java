/*
 * Builds the home tab's three buttons and turns each press into an activity request. Photo and
 * video capture go into a new timestamped file under the public Pictures folder. The third button
 * opens a multi-select chooser limited to images and videos. Requests are started from the
 * activity, not the fragment, so results reach the activity with the request code as given. The
 * capture target is kept in the static outputUri, so only the most recent capture's location is
 * remembered.
 */
package com.tt22.storagesavingcamera.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tt22.storagesavingcamera.R;
import com.tt22.storagesavingcamera.activity.ActivityHome;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The home tab: take a photo, record a video or pick files to compress. Each request goes through
 * the activity, so ActivityHome.onActivityResult gets its request code unchanged.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {

    /**
     * Where the camera writes the photo or video that was asked for last.
     */
    public static Uri outputUri;

    public static HomeFragment newInstance(String param1, String param2) {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        view.findViewById(R.id.button_take_photo).setOnClickListener(this);
        view.findViewById(R.id.button_take_video).setOnClickListener(this);
        view.findViewById(R.id.button_pick_media).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_take_photo:
                capture(MediaStore.ACTION_IMAGE_CAPTURE, ".jpg", ActivityHome.REQUEST_TAKE_CAMERA_PHOTO);
                break;
            case R.id.button_take_video:
                capture(MediaStore.ACTION_VIDEO_CAPTURE, ".mp4", ActivityHome.RESQUEST_TAKE_VIDEO);
                break;
            case R.id.button_pick_media:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
                        .putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"})
                        .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                getActivity().startActivityForResult(intent, ActivityHome.REQUEST_MEDIA_CHOOSER);
                break;
        }
    }

    private void capture(String action, String extension, int requestCode) {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Creates the folder if it is absent. The result is not checked; mkdirs also returns false
        // when the folder already exists.
        folder.mkdirs();
        // The stamp runs down to milliseconds, so captures taken within the same second still get
        // distinct names. Locale.US keeps the digits ASCII in any device language.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        // The file's URI is stored before the camera starts, so its location is still known when
        // the result comes back.
        outputUri = Uri.fromFile(new File(folder, "SSS_" + stamp + extension));
        getActivity().startActivityForResult(new Intent(action).putExtra(MediaStore.EXTRA_OUTPUT, outputUri), requestCode);
    }
}
