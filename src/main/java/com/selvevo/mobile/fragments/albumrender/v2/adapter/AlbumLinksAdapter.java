/*
 * Shows a grid of uploaded album files in a RecyclerView and picks each tile's content from the
 * file's type string. Images load through a lazily built Picasso instance with an
 * ExifIgnoringRequestHandler. Videos show an icon first, then a frame fetched by a background
 * LoadVideoThumbnailTask; files and audio show a fixed icon. The adapter holds the caller's list,
 * and updateData replaces its contents in place. Clicks and long-clicks go to the
 * LinksGridAdapterListener given at construction.
 */
package com.selvevo.mobile.fragments.albumrender.v2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.squareup.picasso.Picasso;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.UploadedFile;
import com.selvevo.mobile.utility.ExifIgnoringRequestHandler;
import com.selvevo.mobile.utility.MediaUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.OkHttpClient;

public class AlbumLinksAdapter extends RecyclerView.Adapter<AlbumLinksAdapter.ViewHolder> {

    /**
     * This is the same list object the caller passed in; updateData mutates it, so the caller's
     * reference sees the new contents too.
     */
    List<UploadedFile> uploadedFiles;
    static String TAG = "AlbumLinksAdapter";
    private int selectedPosition = -1;
    LinksGridAdapterListener listener;
    /**
     * Built on the first bind and reused for every later one, so all tiles share its cache and its
     * request handler.
     */
    private Picasso picasso;

    public AlbumLinksAdapter(List<UploadedFile> uploadedFiles, LinksGridAdapterListener listener) {

        this.uploadedFiles = uploadedFiles;
        this.listener = listener;
    }

    @NonNull
    @Override
    public AlbumLinksAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_link, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Precondition: newUploadedFiles must not be the held list itself, since clear() would empty
     * it before addAll() copies from it.
     */
    public void updateData(List<UploadedFile> newUploadedFiles) {

        // Loop through the new data and evict any images from cache
        for (int i = 0; i < newUploadedFiles.size(); i++) {
            UploadedFile newFile = newUploadedFiles.get(i);
            if (newFile.getType().equals("image")) {
                // Drops the cached bitmap for this URL from the Picasso.get() instance, so a later
                // load through that instance fetches it again.
                Picasso.get().invalidate(newFile.getUrl());
            }
        }

        uploadedFiles.clear();
        uploadedFiles.addAll(newUploadedFiles);
        // Redraws every row, as any part of the list may have changed.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumLinksAdapter.ViewHolder holder, int position) {

        UploadedFile uploadedFile = uploadedFiles.get(position);

        // Holders are recycled, so the previous file's image, task tag and play icon are cleared
        // first; a type that matches no case below leaves the tile blank.
        holder.ivFile.setImageDrawable(null);
        holder.ivFile.setTag(null);
        holder.ivPlayButton.setVisibility(View.GONE);

        // Registers ExifIgnoringRequestHandler so image loads go through it.
        if (picasso == null) {
            picasso = new Picasso.Builder(holder.cardView.getContext())
                    .addRequestHandler(new ExifIgnoringRequestHandler(holder.cardView.getContext(), new OkHttpClient()))
                    .build();
        }
        // Cancels any image load still pending for this view from an earlier bind, so it cannot
        // overwrite the new content.
        picasso.cancelRequest(holder.ivFile);

        Log.d(TAG, "onBindViewHolder pos: " + position + " " + uploadedFile);
        switch (uploadedFile.getType()) {
            case "file":
                holder.ivFile.setImageResource(R.drawable.baseline_article_24);
                break;
            case "audio":
                holder.ivFile.setImageResource(R.drawable.baseline_audio_file_24);
                break;
            case "image":
                picasso
                        .load(uploadedFile.getUrl())
                        .into(holder.ivFile);
                break;
            case "video":
                holder.ivFile.setImageResource(R.drawable.baseline_video_file_24);
                holder.ivPlayButton.setVisibility(View.VISIBLE);
                
                // The task is stored as the view's tag; if the holder is rebound before the task
                // finishes, the tag changes and onPostExecute drops the result.
                LoadVideoThumbnailTask task = new LoadVideoThumbnailTask(uploadedFile.getUrl(), holder.ivFile);
                holder.ivFile.setTag(task);
                task.execute();
                break;
        }

        holder.cardView.setOnLongClickListener(view -> {

            Log.d(TAG, uploadedFile.toString());

            // position is the adapter position captured when this row was bound.
            listener.onItemLongClick(position);
            return true;
        });

        holder.cardView.setOnClickListener(view -> {
            listener.onSelectLink(uploadedFile);
        });
    }

    @Override
    public int getItemCount() {

        return uploadedFiles.size();
    }

    public interface LinksGridAdapterListener {
        void onItemLongClick(int position);
        void onSelectLink(UploadedFile uploadedFile);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView ivPlayButton;
        ImageView ivFile;
        MaterialCardView cardView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            ivPlayButton = itemView.findViewById(R.id.iv_play_button);
            ivFile = itemView.findViewById(R.id.iv_file);
            cardView = itemView.findViewById(R.id.parent_card);
        }
    }

    /**
     * Static, so it keeps no reference to the adapter, only to the URL and the target view.
     */
    private static class LoadVideoThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
        private String videoUrl;
        private ImageView imageView;
        private Context context;

        public LoadVideoThumbnailTask(String videoUrl, ImageView imageView) {
            this.videoUrl = videoUrl;
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                // Runs on a background thread; an IOException yields null, which leaves the video
                // icon in place.
                return MediaUtils.getVideoFrame(videoUrl);
            } catch (IOException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Applies the frame only while this task is still the view's tag; e.g. if the view was
            // rebound to another video, the newer task owns the tag and this bitmap is discarded.
            if (bitmap != null && imageView.getTag() == this) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }
}
