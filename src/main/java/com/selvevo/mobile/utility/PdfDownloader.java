/*
 * Downloads a PDF from a URL into the app cache so it can be shown offline, and reports the local
 * File or a failure message through OnDownloadPdfListener. downloadPdf checks connectivity, then
 * runs the transfer in an AsyncTask. The background step names the file after the last path
 * segment of the URL and calls downloadFile, whose non-null return means the whole body was
 * written. A null return is reported from the background thread, while success goes through
 * onPostExecute on the main thread.
 */
package com.selvevo.mobile.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.selvevo.mobile.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PdfDownloader {

    /**
     * Streams the response body into dirList in 1024-byte chunks. Exceptions are printed and not
     * rethrown; null is returned if the download failed.
     */
    private static InputStream downloadFile(String downloadUrl, File dirList) {
        InputStream fis = null;
        FileOutputStream f = null;
        HttpURLConnection urlConnection = null;
        try {
            // The output file is opened, and so emptied, before any network work, so a failed
            // download can leave an empty or partial file in the cache.
            f = new FileOutputStream(dirList);

            URL url = new URL(downloadUrl);

            urlConnection = (HttpURLConnection) url
                    .openConnection();

            // connect
            urlConnection.connect();

            // this will be used in reading the data from the internet
            fis = urlConnection.getInputStream();

            //  create a buffer...
            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            // The loop ends when read returns -1 at end of stream.
            while ((bufferLength = fis.read(buffer)) > 0) {
                f.write(buffer, 0, bufferLength);
            }

            // close the output stream when complete //
            f.close();
            // The returned stream is closed by the finally block before the caller receives it, so
            // callers only compare it with null as a success flag.
            return fis;
        } catch (Exception e) {
            e.printStackTrace();
            closeQuietly(fis);
            // Clearing fis makes the final return yield null, the failure signal.
            fis = null;
        } finally {
            closeQuietly(f);
            closeQuietly(fis);
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return fis;
    }

    /**
     * Swallows close errors so cleanup in finally cannot replace the result or the original
     * exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public interface OnDownloadPdfListener {
        void onSuccessDownloadPdf(File localPdf);

        void onFailedDownloadPdf(String Message);
    }

    public static void downloadPdf(final Context context, final String pdfPath, final OnDownloadPdfListener listener) {
        if (BasicUtils.isNetworkAvailable(context)) {
            // All downloads share one cache subdirectory, so two URLs ending in the same file name
            // overwrite each other.
            final File cacheDir = new File(context.getCacheDir(), "vobour_offline_files");

            new AsyncTask<Void, Void, File>() {
                @Override
                protected File doInBackground(Void... params) {
                    if (!cacheDir.exists()) {
                        // mkdir is enough because the parent is the app's cache directory, which
                        // getCacheDir creates when needed.
                        cacheDir.mkdir();
                    }
                    File pdfFile = null;
                    try {
                        // Example: "files/docs/report.pdf" splits into files, docs and report.pdf,
                        // so the file is report.pdf; split drops trailing empty strings, so
                        // "files/docs/" yields docs.
                        String[] segments = pdfPath.split("/");
                        String localFilename = segments[segments.length - 1];
                        pdfFile = new File(cacheDir, localFilename);

                        System.out.println("DOWNLOAD URL: " + pdfPath);

                        if (PdfDownloader.downloadFile(pdfPath, pdfFile) == null) {
                            listener.onFailedDownloadPdf("Can't display pdf file");
                            return null;
                        }
                    } catch (Exception ex) {
                        listener.onFailedDownloadPdf("Can't display pdf file");
                        ex.printStackTrace();
                    }
                    return pdfFile;
                }

                @Override
                protected void onPostExecute(File result) {
                    super.onPostExecute(result);
                    // Runs for every completed task with whatever doInBackground returned. A null
                    // result means the failure was already reported from doInBackground.
                    if (result != null) {
                        listener.onSuccessDownloadPdf(result);
                    }
                }
            }.execute();
        } else {
            // Without a network the failure is reported at once on the calling thread and no task
            // is started.
            listener.onFailedDownloadPdf(context.getString(R.string.no_intenet_connection));
        }
    }
}
