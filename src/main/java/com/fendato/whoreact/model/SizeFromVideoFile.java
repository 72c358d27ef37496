/*
 * Reads a video file's pixel width and height once, in the constructor, through
 * MediaMetadataRetriever, and keeps them for the ISize getters; any failure while reading leaves
 * both at 0.
 */
package com.fendato.whoreact.model;

import android.media.MediaMetadataRetriever;

/**
 * Width and height in pixels of a local video file, as stored in the file; 0 when unreadable.
 */
public class SizeFromVideoFile implements ISize {
    private int mWidth = 0;
    private int mHeight = 0;

    public SizeFromVideoFile(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            mWidth = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mHeight = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in finally so the retriever's resources are given back whether or not
                // reading succeeded; a failure to release is only logged.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static int parse(String value) {
        // Missing metadata or text that is not an integer gives 0, e.g. " 1920 " gives 1920 after
        // trim.
        if (value == null) return 0;
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public int width() {
        return mWidth;
    }

    @Override
    public int height() {
        return mHeight;
    }
}
