package com.tt22.storagesavingcamera.dao;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.RoomDatabase;

import com.tt22.storagesavingcamera.model.CompressRecord;

@Database(entities = {CompressRecord.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract CompressRecordDao compressRecordDao();
}
