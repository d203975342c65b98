/*
 * Lists albums with a thumbnail, title and checkbox, and records which ones the user ticks. The
 * selection is kept in selectedAlbumIds as values from isAlbum(), not in the views. Because of
 * that, each bind restores a recycled row's checkbox from the list. A tap on the row or on the
 * checkbox updates the list, and getSelectedAlbumIds hands it to the caller.
 */
package com.selvevo.mobile.fragments.albumrender.v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.UnionLinkLinks;

import java.util.ArrayList;
import java.util.List;

public class AlbumSelectionAdapter extends RecyclerView.Adapter<AlbumSelectionAdapter.ViewHolder> {

    private Context context;
    private List<UnionLinkLinks> albums;
    /**
     * Holds each ticked album's isAlbum() value at most once, in the order the albums were ticked.
     */
    private List<String> selectedAlbumIds;

    public AlbumSelectionAdapter(Context context, List<UnionLinkLinks> albums) {
        this.context = context;
        this.albums = albums;
        this.selectedAlbumIds = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_selection, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UnionLinkLinks album = albums.get(position);
        holder.tvAlbumTitle.setText(album.getTitle());

        // Load album thumbnail using Picasso
        if (album.getImage() != null && !album.getImage().isEmpty()) {
            Picasso.get().load(album.getImage()).into(holder.ivAlbumThumbnail);
        } else {
            holder.ivAlbumThumbnail.setImageResource(R.drawable.baseline_photo_album_24);
        }

        // Check if album is already in selectedAlbums
        holder.checkboxAlbum.setChecked(selectedAlbumIds.contains(album.isAlbum()));


        // Handle item clicks on entire item view
        holder.itemView.setOnClickListener(view -> {

            // A tap on the row does not toggle the checkbox on its own, so the state is flipped by
            // hand and the list is updated to match.
            boolean isChecked = !holder.checkboxAlbum.isChecked();
            holder.checkboxAlbum.setChecked(isChecked);
            if (isChecked) {
                // The contains check keeps the list free of duplicates if the same album is ticked
                // again.
                if (!selectedAlbumIds.contains(album.isAlbum())) {
                    selectedAlbumIds.add(album.isAlbum());
                }
            } else {
                selectedAlbumIds.remove(album.isAlbum());
            }
        });

        // Handle checkbox clicks separately
        holder.checkboxAlbum.setOnClickListener(view -> {
            // By the time this click listener runs, the checkbox has already toggled itself, so
            // isChecked() is the new state.
            if (holder.checkboxAlbum.isChecked()) {
                if (!selectedAlbumIds.contains(album.isAlbum())) {
                    selectedAlbumIds.add(album.isAlbum());
                }
            } else {
                selectedAlbumIds.remove(album.isAlbum());
            }
        });
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    public List<String> getSelectedAlbumIds() {
        // Returns the live list, not a copy, so later taps still change what the caller holds.
        return selectedAlbumIds;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView ivAlbumThumbnail;
        public TextView tvAlbumTitle;
        public CheckBox checkboxAlbum;

        public ViewHolder(View itemView) {
            super(itemView);
            ivAlbumThumbnail = itemView.findViewById(R.id.iv_album_thumbnail);
            tvAlbumTitle = itemView.findViewById(R.id.tv_album_title);
            checkboxAlbum = itemView.findViewById(R.id.checkbox_album);
        }
    }
}
