/*
 * Room entity for one compression batch: its media type, the paths of its input files, and the
 * summed sizes before and after. Room assigns the id on insert. When reading rows, Room builds
 * each record through the constructor taking the type, then fills the rest through the setters.
 * The nested converters turn the enum and the path list into text columns.
 */
package com.tt22.storagesavingcamera.model;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverter;
import android.arch.persistence.room.TypeConverters;
import android.text.TextUtils;

import com.tt22.storagesavingcamera.enums.CompressType;

import java.util.Arrays;
import java.util.List;

/**
 * One compressed batch: its input paths and the summed sizes before and after, in bytes.
 */
@Entity
@TypeConverters(CompressRecord.Converters.class)
public class CompressRecord {

    /**
     * Leave the id at 0 on a new record, so that Room assigns the next key on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private long id;
    private CompressType compressType;
    private List<String> filePaths;
    private long initialSize;
    private long compressedSize;

    public CompressRecord(CompressType compressType) {
        this.compressType = compressType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public CompressType getCompressType() {
        return compressType;
    }

    public List<String> getFilePaths() {
        return filePaths;
    }

    public void setFilePaths(List<String> filePaths) {
        this.filePaths = filePaths;
    }

    public long getInitialSize() {
        return initialSize;
    }

    public void setInitialSize(long initialSize) {
        this.initialSize = initialSize;
    }

    public long getCompressedSize() {
        return compressedSize;
    }

    public void setCompressedSize(long compressedSize) {
        this.compressedSize = compressedSize;
    }

    /**
     * Room stores neither enums nor lists by itself; paths are kept one a line.
     */
    public static class Converters {
        @TypeConverter
        public static String fromCompressType(CompressType type) {
            // Stored by constant name, so renaming a constant makes older rows unreadable: valueOf
            // below throws IllegalArgumentException for a name it does not know.
            return type == null ? null : type.name();
        }

        @TypeConverter
        public static CompressType toCompressType(String name) {
            return name == null ? null : CompressType.valueOf(name);
        }

        @TypeConverter
        public static String fromPaths(List<String> paths) {
            // Joined with newlines. For example, the list a.jpg, b.mp4 becomes two lines of text,
            // which split turns back into the same two paths in the same order.
            return paths == null ? null : TextUtils.join("\n", paths);
        }

        @TypeConverter
        public static List<String> toPaths(String joined) {
            // Arrays.asList gives a fixed-size list, so adding or removing paths on a record read
            // from the database throws UnsupportedOperationException.
            return joined == null ? null : Arrays.asList(joined.split("\n"));
        }
    }
}
