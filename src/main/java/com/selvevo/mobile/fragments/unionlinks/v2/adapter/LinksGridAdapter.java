/*
 * Feeds a list of union links into a RecyclerView grid, one card per entry showing its title,
 * description and an image loaded through the app's shared Picasso instance. The list is held by
 * reference, and a card tap hands the bound entry to the listener given at construction.
 */
package com.selvevo.mobile.fragments.unionlinks.v2.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.UnionLinkLinks;

import java.util.List;

public class LinksGridAdapter extends RecyclerView.Adapter<LinksGridAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied, so later changes to the caller's list show only after the
     * caller notifies the adapter.
     */
    List<UnionLinkLinks> list;
    LinksGridAdapterListener listener;
    public LinksGridAdapter(List<UnionLinkLinks> list,LinksGridAdapterListener listener) {
        this.list = list;
        this.listener=listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_links_grid,parent,false);
        ViewHolder viewHolder=new ViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull LinksGridAdapter.ViewHolder holder, int position) {
        // The click lambda captures this entry, and a recycled card is rebound to its new entry on
        // each bind.
        UnionLinkLinks unionLinkLinks=list.get(position);
        holder.tvTitle.setText(unionLinkLinks.getTitle());
        holder.tvDescription.setText(unionLinkLinks.getDescription());
        AppController.getPicasso()
                .load(unionLinkLinks.getImage())
                .into(holder.ivUnion);
        holder.cardView.setOnClickListener(v -> listener.onSelectLink(unionLinkLinks));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up the card's child views once per inflated item, so binding does no repeated lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        ImageView ivUnion;
        TextView tvTitle,tvDescription;
        MaterialCardView cardView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivUnion=itemView.findViewById(R.id.iv_union);
            tvTitle=itemView.findViewById(R.id.tv_title);
            tvDescription=itemView.findViewById(R.id.tv_description);
            cardView=itemView.findViewById(R.id.parent_card);
        }
    }
    public interface LinksGridAdapterListener{
        void onSelectLink(UnionLinkLinks unionLinkLinks);
    }
}
