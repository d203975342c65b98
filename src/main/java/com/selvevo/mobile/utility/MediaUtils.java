/*
 * Pulls one preview frame from a video path or URL with MediaMetadataRetriever, returning null
 * instead of throwing when the source cannot be read or decoded.
 */
package com.selvevo.mobile.utility;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

public class MediaUtils {
    public static Bitmap getVideoFrame(String videoPath) throws IOException {
        // Empty map of request headers
        HashMap<String, String> headers = new HashMap<>();

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(videoPath, headers);
            // Time 0 with OPTION_CLOSEST_SYNC gives the sync frame nearest the start of the video.
            bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The release in finally frees the native retriever even when setDataSource throws.
            retriever.release();
        }
        return bitmap;
    }
}
