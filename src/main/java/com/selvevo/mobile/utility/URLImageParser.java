package com.selvevo.mobile.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selvevo.mobile.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class URLImageParser implements Html.ImageGetter {
    Context context;
    TextView container;

    /***
     * Construct the URLImageParser which will execute AsyncTask and refresh the container
     * @param t the TextView to redraw once an image has loaded
     * @param c the context used to load the fallback drawable
     */
    public URLImageParser(TextView t, Context c) {
        this.context = c;
        this.container = t;
    }

    @Override
    public Drawable getDrawable(String source) {
        URLDrawable urlDrawable = new URLDrawable();

        // get the actual source
        ImageGetterAsyncTask asyncTask = new
                ImageGetterAsyncTask(urlDrawable);

        asyncTask.execute(source);

        // return reference to URLDrawable where I will change with actual image from
        // the source
        return urlDrawable;
    }

    public class ImageGetterAsyncTask extends AsyncTask<String, Void, Drawable> {
        URLDrawable urlDrawable;

        public ImageGetterAsyncTask(URLDrawable d) {
            this.urlDrawable = d;
        }

        @Override
        protected Drawable doInBackground(String... params) {
            String source = params[0];
            return fetchDrawable(source);
        }

        @Override
        protected void onPostExecute(Drawable result) {

            if (result == null) {
                // Simply grab the vobo logo
                result = ContextCompat.getDrawable(context, R.drawable.vb_logo);
            }

            int w = result.getIntrinsicWidth();
            int h = result.getIntrinsicHeight();

            urlDrawable.setBounds(0, 0, w, h);
            urlDrawable.drawable = result;

            // change the reference of the current drawable to the result
            // from the HTTP call
            URLImageParser.this.container.invalidate();
            // redraw the image by invalidating the container
        }

        /***
         * Get the Drawable from URL
         * @param urlString the image address
         * @return the drawable, or null if it could not be loaded
         */
        public Drawable fetchDrawable(String urlString) {
            try (InputStream is = fetch(urlString)) {
                Drawable drawable = Drawable.createFromStream(is, "src");
                drawable.setBounds(0, 0, 0 + drawable.getIntrinsicWidth(), 0
                        + drawable.getIntrinsicHeight());
                return drawable;
            } catch (Exception e) {
                return null;
            }
        }

        private InputStream fetch(String urlString) throws MalformedURLException, IOException {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            InputStream in = connection.getInputStream();
            return in;
        }
    }
}
