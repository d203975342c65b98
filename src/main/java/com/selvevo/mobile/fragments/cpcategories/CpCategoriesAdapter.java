/*
 * Lists content providers from a caller-supplied list as item_cp_categories rows. Each row shows a
 * checked icon when its id is in savedCp or equals mainCp, and a plus icon otherwise. Tapping plus
 * or checked reports the id through OnSelectCategoryListener and flips the two icons in place. The
 * main provider ignores both taps, so it stays checked. savedCp is read on every bind, so a caller
 * that updates it in its callbacks keeps later rebinds in step with the icons.
 */
package com.selvevo.mobile.fragments.cpcategories;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ContentProvider;

import java.util.List;

public class CpCategoriesAdapter extends RecyclerView.Adapter<CpCategoriesAdapter.ViewHolder> {

   private List<ContentProvider> list;
   /**
    * Ids of saved providers, held by reference. The fragment passes its own list here and changes
    * it in its callbacks.
    */
   private List<String> savedCp;
   private Context context;
   private OnSelectCategoryListener callback;
   /**
    * Id of the provider that is always shown as checked and cannot be toggled.
    */
   private String mainCp;


  public   interface OnSelectCategoryListener {
       void onSelectCategory(String cpId);
       void onViewDetails(ContentProvider cp);
       void onRemovedCategory(String id);
   }

    public CpCategoriesAdapter(Context context, String mainCp, List<ContentProvider> list, List<String> savedCp, OnSelectCategoryListener callback) {
        this.list = list;
        this.savedCp = savedCp;
        this.context = context;
        this.callback = callback;
        this.mainCp = mainCp;
    }

    @NonNull
    @Override
    public CpCategoriesAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cp_categories, parent, false);
        return new CpCategoriesAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CpCategoriesAdapter.ViewHolder holder, int position) {
        ContentProvider cp = list.get(position);
        // Example: with mainCp "a" and savedCp ["b"], rows "a" and "b" show the checked icon and
        // row "c" shows the plus icon.
        if (savedCp.contains(cp.getId()) || mainCp.equals(cp.getId())){
            holder.ivChecked.setVisibility(View.VISIBLE);
            holder.ivPlus.setVisibility(View.GONE);
        }else{
            holder.ivChecked.setVisibility(View.GONE);
            holder.ivPlus.setVisibility(View.VISIBLE);
        }

        // Makes links inside the description text tappable.
        holder.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
        holder.tvDescription.setText(cp.getDescription(holder.tvDescription, holder.tvDescription.getContext()));
        holder.tvTitle.setText(cp.getClientName());
        // A null or empty URL shows the placeholder and hides the spinner without starting a load.
        if (cp.getImageUrl() != null  && !cp.getImageUrl().equals("")){
            AppController.getPicasso().load(cp.getImageUrl()).into(holder.ivCpImage, new Callback() {
                @Override
                public void onSuccess() {
                    holder.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    AppController.getPicasso().load(R.mipmap.ic_image_place_holder).into(holder.ivCpImage);
                    holder.progressBar.setVisibility(View.GONE);
                }
            });
        } else {
            AppController.getPicasso().load(R.mipmap.ic_image_place_holder).into(holder.ivCpImage);
            holder.progressBar.setVisibility(View.GONE);
        }

        // for remove
        holder.ivChecked.setOnClickListener(x -> {
            // The icons are flipped directly on the holder, so the row changes without a notify
            // call. The callback must remove the id from savedCp, or the next bind shows the row
            // as checked again.
            if (!mainCp.equals(cp.getId())) {
                callback.onRemovedCategory(cp.getId());
                holder.ivChecked.setVisibility(View.GONE);
                holder.ivPlus.setVisibility(View.VISIBLE);
            }
        });
        // for put in
        holder.ivPlus.setOnClickListener(x -> {
            // As with removal, the main provider is skipped, and the callback is expected to add
            // the id to savedCp so a rebind keeps the checked icon.
            if(!mainCp.equals(cp.getId())) {
                callback.onSelectCategory(cp.getId());
                holder.ivChecked.setVisibility(View.VISIBLE);
                holder.ivPlus.setVisibility(View.GONE);
            }
        });
        // view details
        holder.tvClickDetails.setOnClickListener(x -> {
            callback.onViewDetails(cp);
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the views of one row; it is filled once per inflated item.
     */
    class ViewHolder extends RecyclerView.ViewHolder{

        ProgressBar progressBar;
        ImageView ivCpImage;
        ImageView ivPlus;
        TextView tvTitle;
        TextView  tvDescription;
        TextView tvClickDetails;
        ImageView ivChecked;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressbar);
            ivCpImage = itemView.findViewById(R.id.iv_cp_image);
            ivPlus = itemView.findViewById(R.id.iv_plus);
            tvTitle = itemView.findViewById(R.id.tv_file_title);
            tvDescription = itemView.findViewById(R.id.tv_file_type);
            tvClickDetails = itemView.findViewById(R.id.tv_click_details);
            ivChecked = itemView.findViewById(R.id.iv_checked);
        }
    }

    /**
     * Replaces the displayed list by reference. savedCp and mainCp are untouched, so checked
     * states carry over when the filter changes.
     */
    public void filterList(List<ContentProvider> fileFilterList) {
        this.list = fileFilterList;
        notifyDataSetChanged();
    }
}
