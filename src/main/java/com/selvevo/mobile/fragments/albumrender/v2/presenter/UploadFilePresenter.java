/*
 * Uploads a user-picked file, given as a Uri, to the server as a multipart request, together with
 * a text field and optional content provider and album ids. callUpdateUploadFilePresenter first
 * checks connectivity. getFileFromUri then copies the Uri's bytes into the app cache directory
 * under the name that getFileName resolves, and that copy is what gets sent. The request runs
 * asynchronously through the shared Retrofit API, and each outcome reaches the caller through one
 * OnUploadFileListener call.
 */
package com.selvevo.mobile.fragments.albumrender.v2.presenter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import com.selvevo.mobile.R;
import com.selvevo.mobile.network.RetrofitRequest;
import com.selvevo.mobile.utility.BasicUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UploadFilePresenter {

    String TAG = UploadFilePresenter.class.getSimpleName();
    private Context context;

    public UploadFilePresenter(Context context) {
        this.context = context;
    }

    /**
     * Failures found before the request is built (no network, or an unreadable Uri) are reported
     * on the calling thread before returning. Later outcomes arrive from the Retrofit callback.
     */
    public void callUpdateUploadFilePresenter(String text, Uri uri, String contentProviderId, String albumId, OnUploadFileListener listener) {

        if (!BasicUtils.isNetworkAvailable(context)) {
            Log.d(TAG, "!BasicUtils.isNetworkAvailable(context)");
            listener.onFailed(context.getString(R.string.no_intenet_connection));
            return;
        }

        // The Uri is copied to a cache file because the multipart body is built from a File. Null
        // here covers any exception during name lookup, opening or copying.
        File file = getFileFromUri(uri);
        if (file == null) {
            listener.onFailed("File not found");
            return;
        }

        String mimeType = context.getContentResolver().getType(uri);
        // If the content resolver knows no MIME type, the part is created with a null media type
        // rather than a guessed one.
        RequestBody requestFile = RequestBody.create(
                mimeType != null ? MediaType.parse(mimeType) : null,
                file
        );

        // The form field is named file, and the part's filename is the display name resolved from
        // the Uri, e.g. photo.jpg.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(), requestFile);

        RequestBody fileName = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                text
        );

        // A null or empty id is passed to the API as a null body, not as a part holding an empty
        // string.
        RequestBody contentProviderIdBody = null;
        if (contentProviderId != null && contentProviderId.length() > 0) {
            contentProviderIdBody = RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    contentProviderId
            );
        }

        RequestBody albumIdBody = null;
        if (albumId != null && albumId.length() > 0) {
            albumIdBody = RequestBody.create(
                    MediaType.parse("multipart/form-data"),
                    albumId
            );
        }

        Call<UploadFileResponse> call = RetrofitRequest.getInstance().getApi().uploadFile(filePart, fileName, contentProviderIdBody, albumIdBody);
        call.enqueue(new Callback<UploadFileResponse>() {
            @Override
            public void onResponse(Call<UploadFileResponse> call, Response<UploadFileResponse> response) {

                // Only HTTP 200 with a parsed body counts as a reply. Any other status, or a
                // missing body, falls through to the generic error.
                if (response.code() == 200 && response.body() != null) {

                    if (response.body().getSuccess()) {

                        listener.onSuccess();
                        Log.d(TAG, "listener.onSuccess");

                    } else {
                        // A server-supplied message is preferred over the generic string, but only
                        // when it is non-empty.
                        String message = response.body().getMessage();

                        if (message != null && !message.isEmpty()) {

                            listener.onFailed(message);
                            Log.d(TAG, message);

                        } else {
                            listener.onFailed(context.getString(R.string.something_went_wrong));
                        }
                    }

                } else {
                    listener.onFailed(context.getString(R.string.something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<UploadFileResponse> call, Throwable t) {
                Log.d(TAG, "onFailure");
                listener.onFailed(context.getString(R.string.something_went_wrong));
            }
        });
    }

    private File getFileFromUri(Uri uri) {
        try {
            // Get file name
            String fileName = getFileName(uri);

            // Get input stream
            InputStream inputStream = context.getContentResolver().openInputStream(uri);

            // Create temp file
            return createTempFileFrom(inputStream, fileName);
        } catch (Exception e) {
            // Any failure, including a null name or an unopenable stream, is printed and turned
            // into null, which the caller reports as File not found.
            e.printStackTrace();
            return null;
        }
    }

    private String getFileName(Uri uri) {
        String result = null;
        if (uri.getScheme().equals("content")) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws if the provider has no display-name column, so
                    // in that case the fallback below is never reached.
                    result = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME));
                }
            }
        }
        if (result == null) {
            result = uri.getLastPathSegment();
        }
        return result;
    }

    private File createTempFileFrom(InputStream inputStream, String fileName) throws IOException {
        File cacheDir = context.getCacheDir();
        File file = new File(cacheDir, new File(fileName).getName());
        // Rejects names that still resolve somewhere other than directly under the cache
        // directory, such as "..". The stream is closed here because the try-with-resources below
        // is not reached on this path.
        if (!cacheDir.getCanonicalFile().equals(file.getCanonicalFile().getParentFile())) {
            inputStream.close();
            throw new IOException("Invalid file name: " + fileName);
        }
        // An existing file with the same name is not an error; the output stream below truncates
        // and overwrites it.
        file.createNewFile();

        try (InputStream input = inputStream;
             FileOutputStream outputStream = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int read;
            // Copies in 1 KB chunks until read returns -1 at end of stream. Both streams are
            // closed by the try-with-resources even if a write fails.
            while ((read = input.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
        }

        return file;
    }

    /**
     * Callback contract for callUpdateUploadFilePresenter. onFailed receives a message meant for
     * the user, taken from string resources, from the server, or the literal File not found.
     */
    public interface OnUploadFileListener {

        void onSuccess();

        void onFailed(String error);
    }

}
