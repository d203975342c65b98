/*
 * Shows channel categories as rows of item_category, each holding just an image loaded through
 * Picasso from ChannelType.getImage(). A placeholder is used for a missing URL or a failed load.
 * Tapping a row passes its ChannelType to OnSelectCpCategoryListener.
 */
package com.selvevo.mobile.fragments.cpcategories;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ChannelType;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {

   /**
    * Held by reference; the adapter never copies or changes it.
    */
   private List<ChannelType> list;
   private OnSelectCpCategoryListener listener;

   public interface OnSelectCpCategoryListener {
      void onSelectCategory(ChannelType channelType);
   }

    public CategoryAdapter(List<ChannelType> list, OnSelectCpCategoryListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CategoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new CategoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryAdapter.ViewHolder holder, int position) {
        // The item is captured here, so the click handler below delivers this exact object rather
        // than a position that could change later.
        ChannelType type = list.get(position);

        // An empty string is treated like null: the placeholder is shown and no network load
        // starts.
        if (type.getImage() != null && !type.getImage().isEmpty()){
            AppController.getPicasso().load(type.getImage()).into(holder.ivCategoryImage, new Callback() {
                @Override
                public void onSuccess() {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    // On failure the placeholder replaces the image, and then the spinner is
                    // hidden, the same as on success.
                    AppController.getPicasso().load(R.mipmap.ic_image_place_holder).into(holder.ivCategoryImage);
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        }else{
            AppController.getPicasso().load(R.mipmap.ic_image_place_holder).into(holder.ivCategoryImage);
            holder.progressBar.setVisibility(View.GONE);
        }

        // on click
           holder.rlCategory.setOnClickListener(x -> {
               listener.onSelectCategory(type);
           });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the image, spinner and clickable container of one row.
     */
    class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView ivCategoryImage;
        private ProgressBar progressBar;
        private RelativeLayout rlCategory;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCategoryImage = itemView.findViewById(R.id.iv_category);
            progressBar = itemView.findViewById(R.id.progress_bar);
            rlCategory = itemView.findViewById(R.id.rl_category);
        }
    }
}
