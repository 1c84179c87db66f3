/*
 * Compresses one photo or video file and can register files with the media store. Both compressors
 * write a sibling named after the original's title plus _compressed. The finish step then either
 * keeps that sibling or renames it over the original. When decoding or encoding fails, any written
 * sibling is deleted and the original path comes back unchanged. Videos go through a jcodec
 * transcoder whose filter halves each frame, and the gallery helpers insert a media-store row
 * pointing at an existing file.
 */
package com.tt22.storagesavingcamera.util;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.jcodec.api.transcode.Filter;
import org.jcodec.api.transcode.PixelStore;
import org.jcodec.api.transcode.SinkImpl;
import org.jcodec.api.transcode.SourceImpl;
import org.jcodec.api.transcode.Transcoder;
import org.jcodec.common.Codec;
import org.jcodec.common.Format;
import org.jcodec.common.Tuple;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.scale.LanczosResampler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks photos and videos. Each writes its result beside the original; with override the
 * result then replaces the original. The returned path is the result's; the original's when the
 * file could not be compressed.
 */
public class PictureUtil {

    private static final int JPEG_QUALITY = 50;

    public static String compressImage(Context context, String path, boolean override) {
        // decodeFile gives null for a missing or undecodable file, and the original path then
        // comes back untouched.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        // The output is always JPEG, so /x/a.png, for example, is written as /x/a_compressed.jpg.
        String out = compressedPath(path, ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
        } catch (IOException e) {
            e.printStackTrace();
            new File(out).delete();
            return path;
        } finally {
            // Recycled on every way out, a failed write included, which frees the pixel memory at
            // once.
            bitmap.recycle();
        }
        return finish(out, path, override);
    }

    /**
     * Re-encodes an .mp4 to H.264 at half its width and height, keeping AAC sound.
     */
    public static String compressVideo(Context context, String path, boolean override) {
        String out = compressedPath(path, ".mp4");
        try {
            // The MOV format's reader and writer also handle MP4. Video is decoded, passed through
            // the filter and re-encoded as H.264, while the audio mapping's true flag copies the
            // AAC track without re-encoding.
            Transcoder.newTranscoder()
                    .addSource(new SourceImpl(path, Format.MOV, Tuple.triple(0, 0, Codec.H264), Tuple.triple(0, 0, Codec.AAC)))
                    .addSink(new SinkImpl(out, Format.MOV, Codec.H264, Codec.AAC))
                    .addFilter(0, new HalfSizeFilter())
                    .setVideoMapping(0, 0, false)
                    .setAudioMapping(0, 0, true)
                    .create().transcode();
        } catch (Exception e) {
            // A half-written MP4 would hang the next reader, so nothing of it is kept.
            e.printStackTrace();
            new File(out).delete();
            return path;
        }
        return finish(out, path, override);
    }

    public static void addImageToGallery(Context context, String path, String title, String description, long dateTaken) {
        addToGallery(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/jpeg", path, title, description, dateTaken);
    }

    public static void addVideoToGallery(Context context, String path, String title, String description, long dateTaken) {
        addToGallery(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4", path, title, description, dateTaken);
    }

    private static void addToGallery(Context context, Uri table, String mimeType, String path, String title,
                                     String description, long dateTaken) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.MediaColumns.TITLE, title);
        // The Images column names also serve the video table, because the description and
        // date-taken columns have the same names in both tables.
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, description);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        context.getContentResolver().insert(table, values);
    }

    private static String compressedPath(String path, String extension) {
        // For example, /x/b.mp4 gives /x/b_compressed.mp4. A path without a parent folder resolves
        // against the working directory.
        return new File(new File(path).getParent(), AppUtil.getTitle(path) + "_compressed" + extension).getPath();
    }

    private static String finish(String out, String path, boolean override) {
        // Without override, the sibling is kept and its path returned. With override, it is
        // renamed onto the original and the original path returned. If renameTo fails, the sibling
        // survives and its path is returned instead.
        return override && new File(out).renameTo(new File(path)) ? path : out;
    }

    private static class HalfSizeFilter implements Filter {
        @Override
        public PixelStore.LoanerPicture filter(Picture picture, PixelStore store) {
            // Decoded frames are padded to whole macroblocks; encoders refuse odd sizes.
            Picture in = picture.cropped();
            // & ~1 clears the low bit so both sides come out even. For example, a 98 by 70 frame
            // halves to 49 by 35 and is rounded down to 48 by 34.
            PixelStore.LoanerPicture out = store.getPicture(in.getWidth() / 2 & ~1, in.getHeight() / 2 & ~1, in.getColor());
            // The result is drawn into the picture borrowed from the store, and that loaned
            // picture is what goes back to the transcoder.
            new LanczosResampler(in.getSize(), out.getPicture().getSize()).resample(in, out.getPicture());
            return out;
        }

        @Override
        public ColorSpace getInputColor() {
            // Accepts any planar colour space and leaves it as it is, so no conversion is needed
            // around the filter.
            return ColorSpace.ANY_PLANAR;
        }

        @Override
        public ColorSpace getOutputColor() {
            return ColorSpace.SAME;
        }
    }
}
