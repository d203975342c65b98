/*
 * Binds a list of MemberBenefit items to rows showing title, description and an image loaded
 * through the app's shared Picasso instance. Each row's progress bar is hidden once the image
 * loads, fails or is skipped, and tapping the arrow area passes that row's item to the listener
 * given at construction. The list is held by reference, so changes the owner makes to it appear
 * after a notify call.
 */
package com.selvevo.mobile.fragments.memberbenefits;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.MemberBenefit;

import java.util.List;

public class MemberBenefitsAdapter extends RecyclerView.Adapter<MemberBenefitsAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference rather than copied; the owning fragment adds items to this same list and
     * then calls notifyDataSetChanged.
     */
    private List<MemberBenefit> list;
    private OnSelectMemberBenefitListener callback;


    public interface OnSelectMemberBenefitListener {
        void onSelectMemberBenefit(MemberBenefit memberBenefit);
    }

    public MemberBenefitsAdapter(Context context, List<MemberBenefit> list, OnSelectMemberBenefitListener callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_benefit, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Declared final so the click listener below captures the item for this position.
        final MemberBenefit mb = list.get(position);
        holder.tvTitle.setText(mb.getTitle());
        holder.tvDescription.setText(mb.getDescription());
        // Both null and empty URLs skip loading and go to the else branch.
        if (mb.getImageUrl() != null && !mb.getImageUrl().equals("")) {
            AppController.getPicasso()
                    .load(mb.getImageUrl())
                    .into(holder.ivMemberImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.progressBar.setVisibility(View.GONE);
                            // On a failed load the placeholder resource is drawn into the same
                            // ImageView.
                            AppController.getPicasso().load(R.mipmap.ic_image_place_holder).into(holder.ivMemberImage);
                        }
                    });
        } else {
            // A recycled holder may still have a load running for its previous item; cancelling it
            // stops that old image from landing in this row.
            AppController.getPicasso().cancelRequest(holder.ivMemberImage);
            holder.ivMemberImage.setImageDrawable(null);
            holder.progressBar.setVisibility(View.GONE);
        }
        // The listener is set again on every bind so that a recycled row reports its current item,
        // not an earlier one.
        holder.rlRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onSelectMemberBenefit(mb);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's views once per inflated row so that binding does not repeat the lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvDescription;
        ImageView ivMemberImage;
        ProgressBar progressBar;
        LinearLayout rlRightArrow;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_label);
            // The description is shown in the view with id tv_file_type.
            tvDescription = itemView.findViewById(R.id.tv_file_type);
            ivMemberImage = itemView.findViewById(R.id.iv_member_image);
            progressBar = itemView.findViewById(R.id.progressbar);
            rlRightArrow = itemView.findViewById(R.id.rl_right_arrow);
        }
    }
}
