/*
 * Shows a list of UnionLinkLinks items as rows of the item_member_benefit layout, each with a
 * title, a description and an image loaded through the app's shared Picasso instance. On each
 * bind, the row either loads the item's image URL or, when there is no URL, shows a placeholder
 * straight away, and in both cases the row's progress bar ends up hidden. Taps on a row's arrow
 * area go to the OnSelectUnionLinkListener given at construction, along with the item bound to
 * that row. The adapter keeps a reference to the caller's list, so the row count follows that
 * list.
 */
package com.selvevo.mobile.fragments.unionlinks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.UnionLinkLinks;

import java.util.List;

public class UnionLinksAdapter extends RecyclerView.Adapter<UnionLinksAdapter.ViewHolder> {

    /**
     * The caller's list, stored as given, so getItemCount and every bind read it directly.
     */
    private List<UnionLinkLinks> list;
    private OnSelectUnionLinkListener callback;
    private Context context;

    /**
     * Receives the bound item when a row's arrow area is tapped; the host decides where the link
     * leads.
     */
    public interface OnSelectUnionLinkListener{
        void onSelectUnionLink(UnionLinkLinks unionLinks);
    }

    public UnionLinksAdapter(Context context, List<UnionLinkLinks> list, OnSelectUnionLinkListener callback) {
        this.context = context;
        this.callback = callback;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_member_benefit, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.tvTitle.setText(list.get(position).getTitle());
        holder.tvDescription.setText(list.get(position).getDescription());

        // An image is fetched only for a non-null, non-empty URL; a null or "" image takes the
        // placeholder branch below.
        if(list.get(position).getImage()!=null && !list.get(position).getImage().isEmpty()){
            // The progress bar stays visible until Picasso reports success or error through this
            // callback, so it covers the time the download takes.
            AppController.getPicasso().load(list.get(position).getImage()).into(holder.ivUnionImage, new Callback() {
                @Override
                public void onSuccess() {
                    holder.progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onError(Exception e) {
                    // On a failed download, a second load puts the bundled placeholder into the
                    // same view, so a broken URL looks the same as a missing one.
                    AppController.getPicasso().load(R.mipmap.ic_image_place_holder).into(holder.ivUnionImage);
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        }

        else {
            // Loading the placeholder here also replaces any image a recycled holder still shows
            // from its earlier position.
            AppController.getPicasso().load(R.mipmap.ic_image_place_holder).into(holder.ivUnionImage);
            holder.progressBar.setVisibility(View.GONE);
        }

        // The item is captured at bind time, so the click sends the row's item without reading the
        // list again by position later.
        final UnionLinkLinks item = list.get(position);
        holder.rlRightArrow.setOnClickListener(view -> callback.onSelectUnionLink(item));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each row's views once, when the row is inflated, so binding does not repeat
     * findViewById; the IDs must exist in item_member_benefit.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        TextView tvTitle, tvDescription;
        ImageView ivUnionImage;
        LinearLayout rlRightArrow;
        ProgressBar progressBar;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_label);
            tvDescription = itemView.findViewById(R.id.tv_file_type);
            ivUnionImage = itemView.findViewById(R.id.iv_member_image);
            progressBar = itemView.findViewById(R.id.progressbar);
            rlRightArrow = itemView.findViewById(R.id.rl_right_arrow);

        }
    }


}
