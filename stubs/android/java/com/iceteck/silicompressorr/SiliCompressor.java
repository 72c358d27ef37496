// Stand-in for SiliCompressor (com.iceteck.silicompressorr), written from the app's calls: called members only; videos are copied, not re-encoded.
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SiliCompressor {
    private SiliCompressor() {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /**
     * Copies the video at videoFilePath (a path or a file: URI) into destinationDir under a new name
     * and returns the new file's path. Size and bit rate are ignored: there is no encoder here.
     */
    public String compressVideo(String videoFilePath, String destinationDir, int outWidth, int outHeight, int bitrate)
            throws URISyntaxException, IOException {
        File source = videoFilePath.startsWith("file:") ? new File(new URI(videoFilePath)) : new File(videoFilePath);
        File dir = new File(destinationDir);
        dir.mkdirs();
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        File target = File.createTempFile("VIDEO_" + System.currentTimeMillis() + "_", dot >= 0 ? name.substring(dot) : ".mp4", dir);
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return target.getAbsolutePath();
    }
}
