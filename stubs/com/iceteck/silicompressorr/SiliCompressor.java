/*
 * Stand-in for com.iceteck.silicompressorr.SiliCompressor (SiliCompressor library, which cannot
 * be had here): video "compression" copies the video unchanged into the destination folder under
 * a new name; no re-encoding is done.
 */
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SiliCompressor {

    /** The copy needs no context. */
    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /**
     * Writes the video at videoFilePath into destinationDir as VIDEO_<time>.<extension> and
     * returns the new file's path.
     */
    public String compressVideo(String videoFilePath, String destinationDir) throws IOException {
        File source = new File(videoFilePath);
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        String extension = dot >= 0 ? name.substring(dot) : ".mp4";
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        File target = new File(destinationDir, "VIDEO_" + time + extension);
        Files.copy(source.toPath(), target.toPath());
        return target.getAbsolutePath();
    }
}
