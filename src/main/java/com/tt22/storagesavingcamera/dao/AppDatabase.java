/*
 * Room database whose single table holds the compression records. Each call to open builds a new
 * connection that the caller must close, and its queries run on whatever thread calls them.
 */
package com.tt22.storagesavingcamera.dao;

import android.arch.persistence.room.Database;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import com.tt22.storagesavingcamera.model.CompressRecord;

@Database(entities = {CompressRecord.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract CompressRecordDao compressRecordDao();

    /**
     * Opens the app's one database; the caller closes it.
     */
    public static AppDatabase open(Context context) {
        // The application context keeps the database from holding an activity, and
        // allowMainThreadQueries lets UI code query synchronously.
        return Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "database - ssscamera")
                .allowMainThreadQueries()
                .build();
    }
}
