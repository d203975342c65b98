package com.selvevo.mobile.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Picasso request handler for http and https images that loads them through the given OkHttp
 * client and decodes them as stored, without turning them by their EXIF orientation. The result
 * is a decoded bitmap with no orientation attached, so Picasso does not rotate it either.
 */
public class ExifIgnoringRequestHandler extends RequestHandler {

    private final OkHttpClient client;

    /**
     * The context is not needed to load an image; it is accepted for the callers' form.
     */
    public ExifIgnoringRequestHandler(Context context, OkHttpClient client) {
        this.client = client;
    }

    @Override
    public boolean canHandleRequest(Request data) {
        if (data.uri == null) {
            return false;
        }
        String scheme = data.uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme);
    }

    @Override
    public Result load(Request request, int networkPolicy) throws IOException {
        okhttp3.Request httpRequest = new okhttp3.Request.Builder()
                .url(request.uri.toString())
                .build();

        try (Response response = client.newCall(httpRequest).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code() + " for " + request.uri);
            }
            Bitmap bitmap;
            try (InputStream in = body.byteStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) {
                throw new IOException("Could not decode image " + request.uri);
            }
            return new Result(bitmap, Picasso.LoadedFrom.NETWORK);
        }
    }
}
