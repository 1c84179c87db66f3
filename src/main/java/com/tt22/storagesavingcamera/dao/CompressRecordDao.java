/*
 * Room data access for compression records: it inserts one row and reads back every row, in no
 * stated order, for the stats totals.
 */
package com.tt22.storagesavingcamera.dao;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import com.tt22.storagesavingcamera.model.CompressRecord;

import java.util.List;

@Dao
public interface CompressRecordDao {
    @Insert
    void insertRecord(CompressRecord compressRecord);

    @Query("SELECT * FROM CompressRecord")
    List<CompressRecord> getAllRecords();
}
