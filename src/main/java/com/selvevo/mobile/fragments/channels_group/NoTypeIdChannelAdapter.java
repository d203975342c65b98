/*
 * Shows a flat list of ContentProvider channels as follow cards, using the same item layout and
 * binding rules as ChannelsAdapter's child rows but without category grouping. Each bind loads the
 * image, sets the name and description, and chooses between the followed check and the plus icon.
 * Switch, follow and unfollow taps are forwarded with the row position to the
 * OnNoTypeIdChannelListener. The list is held by reference, so callers that change it must notify
 * the adapter for the item count and captured positions to match.
 */
package com.selvevo.mobile.fragments.channels_group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.utility.LinkMovementMethodNoScroll;

import java.util.List;

public class NoTypeIdChannelAdapter extends RecyclerView.Adapter<NoTypeIdChannelAdapter.ViewHolder> {

    private Context context;
    /**
     * Default user id from preferences, read once; a channel with the same id is drawn with the
     * check icon.
     */
    private String mainChannel;
    private List<ContentProvider> list;

    private OnNoTypeIdChannelListener listener;

    /**
     * The positions passed to these callbacks are the adapter positions captured when the row was
     * bound.
     */
    public interface OnNoTypeIdChannelListener {

        void onSwitchChannel(ContentProvider channel, int channelPosition);

        void onFollowChannel(ContentProvider channel, int channelPosition);

        void onUnFollowChannel(ContentProvider channel, int channelPosition);

        void onViewDetails(ContentProvider contentProvider);
    }

    public NoTypeIdChannelAdapter(Context context, List<ContentProvider> list, OnNoTypeIdChannelListener listener) {
        this.context = context;
        mainChannel = AppController.getInstance().getPrefManager().getString("default_user_id");
        this.listener = listener;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cp_categories, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ContentProvider contentProvider = list.get(position);
        ViewHolder vh = holder;

        // The progress bar is hidden on both load outcomes, and failed or missing images show the
        // placeholder.
        if (contentProvider.getImageUrl() != null && !contentProvider.getImageUrl().isEmpty()) {
            AppController.getPicasso().load(contentProvider.getImageUrl()).into(holder.ivSecondaryImage, new Callback() {
                @Override
                public void onSuccess() {
                    vh.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    vh.progressBar.setVisibility(View.GONE);
                    AppController.getPicasso().load(R.mipmap.ic_image_place_holder).into(vh.ivSecondaryImage);
                }
            });
        } else {
            holder.progressBar.setVisibility(View.GONE);
            AppController.getPicasso().load(R.mipmap.ic_image_place_holder).into(holder.ivSecondaryImage);
        }

        holder.tvTitle.setText(contentProvider.getClientName());

        // The image area and the details text both switch channels, the plus icon follows and the
        // check icon unfollows; position is the value from this bind.
        holder.rlImage.setOnClickListener(v -> listener.onSwitchChannel(contentProvider, position));
        holder.ivPlus.setOnClickListener(v -> listener.onFollowChannel(contentProvider, position));
        holder.ivChecked.setOnClickListener(v -> listener.onUnFollowChannel(contentProvider, position));
        holder.tvDetails.setOnClickListener(v -> listener.onSwitchChannel(contentProvider, position));

        holder.tvDescription.setMovementMethod(new LinkMovementMethodNoScroll());

        // getDescription is evaluated up to three times per bind. A null or empty result clears
        // the text, so a recycled row shows no stale description.
        if (contentProvider.getDescription(holder.tvDescription, holder.tvDescription.getContext()) != null && contentProvider.getDescription(holder.tvDescription, holder.tvDescription.getContext()).length() != 0) {
            holder.tvDescription.setText(contentProvider.getDescription(holder.tvDescription, holder.tvDescription.getContext()));
        } else {
            holder.tvDescription.setText("");
        }

        // Followed state is checked in order: force-followed or the main channel first, then
        // isCheck. For example, isCheck true with any other id still shows the check and hides the
        // plus.
        if (contentProvider.isForceFollowing() || contentProvider.getId().equals(mainChannel)) {
            holder.ivChecked.setVisibility(View.VISIBLE);
            holder.ivPlus.setVisibility(View.GONE);

        } else if (contentProvider.isCheck()) {
            holder.ivChecked.setVisibility(View.VISIBLE);
            holder.ivPlus.setVisibility(View.GONE);
        } else {
            holder.ivChecked.setVisibility(View.GONE);
            holder.ivPlus.setVisibility(View.VISIBLE);
        }

        // The label is hidden only for checked or force-followed channels, so the main channel
        // alone still shows Select to Follow.
        if (contentProvider.isCheck() || contentProvider.isForceFollowing()) {
            holder.tvAccessType.setVisibility(View.GONE);

        } else {
            holder.tvAccessType.setVisibility(View.VISIBLE);
            holder.tvAccessType.setText("Select to Follow");
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so changes made without a notify call are not reflected in
        // what is drawn.
        return list.size();
    }

    /**
     * Row holder that looks up the card views once. Unlike ChannelsAdapter's child holder, it sets
     * the description's movement method only during binding.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        ImageView ivSecondaryImage;
        ImageView ivChecked;
        ImageView ivPlus;
        TextView tvTitle;
        TextView tvDescription;
        TextView tvDetails;
        RelativeLayout rlImage;
        TextView tvAccessType;

        public ViewHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.progressbar);
            ivSecondaryImage = itemView.findViewById(R.id.iv_cp_image);
            ivChecked = itemView.findViewById(R.id.iv_checked);
            ivPlus = itemView.findViewById(R.id.iv_plus);
            tvTitle = itemView.findViewById(R.id.tv_file_title);
            tvDescription = itemView.findViewById(R.id.tv_file_type);
            tvDetails = itemView.findViewById(R.id.tv_click_details);
            rlImage = itemView.findViewById(R.id.rl_image);
            tvAccessType = itemView.findViewById(R.id.tv_access_type);
        }
    }
}
