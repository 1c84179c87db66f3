/*
 * Shows totals over every stored compression record: batch counts per type, bytes before and
 * after, and bytes saved. The totals are read from the database when the view is built and again
 * each time the pager makes the tab visible. Compressions done on other tabs therefore show up on
 * return.
 */
package com.tt22.storagesavingcamera.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tt22.storagesavingcamera.R;
import com.tt22.storagesavingcamera.dao.AppDatabase;
import com.tt22.storagesavingcamera.enums.CompressType;
import com.tt22.storagesavingcamera.model.CompressRecord;
import com.tt22.storagesavingcamera.util.AppUtil;

/**
 * The stats tab: totals of every stored compression, read again each time the tab is shown.
 */
public class StatsFragment extends Fragment {

    private TextView textViewStats;

    public static StatsFragment newInstance(String param1, String param2) {
        return new StatsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_stats, container, false);
        textViewStats = view.findViewById(R.id.textview_stats);
        showStats();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can report visibility before onCreateView has run. The null check skips that
        // early call, since onCreateView fills the text itself.
        if (isVisibleToUser && textViewStats != null) {
            showStats();
        }
    }

    private void showStats() {
        // A fresh database is opened for each read and closed in finally, even if the query
        // throws.
        AppDatabase database = AppDatabase.open(getContext());
        int photoBatches = 0;
        int videoBatches = 0;
        long initialSize = 0;
        long compressedSize = 0;
        try {
            for (CompressRecord record : database.compressRecordDao().getAllRecords()) {
                if (record.getCompressType() == CompressType.photo) {
                    photoBatches++;
                } else {
                    videoBatches++;
                }
                initialSize += record.getInitialSize();
                compressedSize += record.getCompressedSize();
            }
        } finally {
            database.close();
        }
        // Bytes saved is the difference of the two sums. For example, 1,000,000 bytes in and
        // 300,000 out shows 700.0 kB saved.
        textViewStats.setText(getString(R.string.msg_stats, photoBatches, videoBatches,
                AppUtil.humanReadableByteCount(initialSize, true),
                AppUtil.humanReadableByteCount(compressedSize, true),
                AppUtil.humanReadableByteCount(initialSize - compressedSize, true)));
    }
}
