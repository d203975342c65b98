/*
 * Renders an expandable list of channel categories (ChannelType parents), each holding
 * ContentProvider children shown as follow cards. Tapping a category header expands or collapses
 * it, or reports that the category has no channels when its list is empty. Each child card shows
 * an image, name and description and is marked as followed or not. Switch, follow and unfollow
 * taps are forwarded with parent and child positions to the OnChannelsAdapterListener. Follow
 * state compares child ids to the default_user_id preference, which is read once in the
 * constructor.
 */
package com.selvevo.mobile.fragments.channels_group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.squareup.picasso.Callback;
import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ChannelType;
import com.selvevo.mobile.model.ContentProvider;
import com.selvevo.mobile.utility.LinkMovementMethodNoScroll;

import java.util.List;

public class ChannelsAdapter extends ExpandableRecyclerAdapter<ChannelType, ContentProvider, ChannelsAdapter.ChannelVieHolder, ChannelsAdapter.ContentProviderHolder> {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Id read from preferences at construction; a child whose id matches it is always drawn with
     * the check icon. It is not re-read if the preference changes later.
     */
    private String mainChannel;

    private OnChannelsAdapterListener listener;

    /**
     * Receives the user's actions; the positions passed are the ones a child had when it was last
     * bound.
     */
    public interface OnChannelsAdapterListener {

        void onExpand();

        void onNoSecondaryChannels(String error);

        void onSwitchChannel(ContentProvider contentProvider, int parentPosition, int childPosition);

        void onFollowChannel(ContentProvider contentProvider, int parentPosition, int childPosition);

        void onUnFollowChannel(ContentProvider contentProvider, int parentPosition, int childPosition);

        void onViewDetails(ContentProvider contentProvider);
    }

    public ChannelsAdapter(Context context, List<ChannelType> parentItemList, OnChannelsAdapterListener listener) {
        super(parentItemList);

        this.context = context;
        mInflater = LayoutInflater.from(context);
        mainChannel = AppController.getInstance().getPrefManager().getString("default_user_id");
        this.listener = listener;
    }

    @Override
    public ChannelVieHolder onCreateParentViewHolder(ViewGroup parentViewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_channels, parentViewGroup, false);
        return new ChannelVieHolder(view);
    }

    @Override
    public ContentProviderHolder onCreateChildViewHolder(ViewGroup childViewGroup, int viewType) {
        View view = mInflater.inflate(R.layout.item_cp_categories, childViewGroup, false);
        return new ContentProviderHolder(view);
    }

    @Override
    public void onBindParentViewHolder(ChannelVieHolder holder, int groupPosition, ChannelType parent) {
        holder.tvChannelName.setText(parent.getType());

        ChannelVieHolder vh = holder;
        // The progress bar is hidden whether the image loads or fails, and a failed or missing
        // image falls back to the placeholder.
        if (parent.getImage() != null && !parent.getImage().isEmpty()) {
            AppController.getPicasso().load(parent.getImage()).into(holder.ivChanel, new Callback() {
                @Override
                public void onSuccess() {
                    vh.progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError(Exception e) {
                    vh.progressBar.setVisibility(View.GONE);
                    AppController.getPicasso().load(R.mipmap.ic_image_place_holder).into(vh.ivChanel);
                }
            });
        } else {
            holder.progressBar.setVisibility(View.GONE);
            AppController.getPicasso().load(R.mipmap.ic_image_place_holder).into(holder.ivChanel);
        }

        // Arrow state is reset on every bind from the holder's expansion state, since a recycled
        // holder may still show the arrows of another category.
        if (holder.isExpanded()) {
            holder.ivArrowDown.setVisibility(View.GONE);
            holder.ivArrowUp.setVisibility(View.VISIBLE);

        } else {
            holder.ivArrowDown.setVisibility(View.VISIBLE);
            holder.ivArrowUp.setVisibility(View.GONE);
        }

        // Installs the header click handler for this parent, replacing any handler left from a
        // previous bind.
        holder.channelCategory(parent);
    }

    @Override
    public void onBindChildViewHolder(ContentProviderHolder holder, int parentPosition, int childPosition, ContentProvider child) {


        ContentProviderHolder vh = holder;
        if (child.getImageUrl() != null && !child.getImageUrl().isEmpty()) {
            AppController.getPicasso().load(child.getImageUrl()).into(holder.ivSecondaryImage, new Callback() {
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

        holder.tvTitle.setText(child.getClientName());

        // The image area and the details text both trigger onSwitchChannel, while the plus and
        // check icons follow and unfollow. Each lambda captures the positions from this bind.
        holder.rlImage.setOnClickListener(v -> listener.onSwitchChannel(child, parentPosition, childPosition));
        holder.ivPlus.setOnClickListener(v -> listener.onFollowChannel(child, parentPosition, childPosition));
        holder.ivChecked.setOnClickListener(v -> listener.onUnFollowChannel(child, parentPosition, childPosition));
        holder.tvDetails.setOnClickListener(v -> listener.onSwitchChannel(child, parentPosition, childPosition));

        // The no-scroll movement method lets links inside the description be tapped.
        // getDescription takes the TextView and its context and is evaluated again for each use
        // below.
        holder.tvDescription.setMovementMethod(new LinkMovementMethodNoScroll());
        if (child.getDescription(holder.tvDescription, holder.tvDescription.getContext()) != null && child.getDescription(holder.tvDescription, holder.tvDescription.getContext()).length() != 0) {
            holder.tvDescription.setText(child.getDescription(holder.tvDescription, holder.tvDescription.getContext()));
        } else {
            holder.tvDescription.setText("");
        }

        // A child is drawn as followed (check shown, plus hidden) when it is force-followed, is
        // the main channel, or is checked; otherwise only the plus shows. Example: with isCheck
        // false and not forced, an id equal to mainChannel still shows the check.
        if (child.isForceFollowing() || mainChannel.equals(child.getId())) {
            holder.ivChecked.setVisibility(View.VISIBLE);
            holder.ivPlus.setVisibility(View.GONE);

        } else if (child.isCheck() || child.isForceFollowing()) {
            holder.ivChecked.setVisibility(View.VISIBLE);
            holder.ivPlus.setVisibility(View.GONE);
        } else {
            holder.ivChecked.setVisibility(View.GONE);
            holder.ivPlus.setVisibility(View.VISIBLE);
        }

        // The Select to Follow label depends only on isCheck and isForceFollowing, so matching the
        // main channel alone does not hide it.
        if (child.isCheck() || child.isForceFollowing()) {
            holder.tvAccessType.setVisibility(View.GONE);

        } else {
            holder.tvAccessType.setVisibility(View.VISIBLE);
            holder.tvAccessType.setText("Select to Follow");
        }

    }

    /**
     * Header row holder. channelCategory is called on each bind so that the click handler refers
     * to the current parent.
     */
    class ChannelVieHolder extends ParentViewHolder {

        ImageView ivChanel;
        ImageView ivArrowUp;
        ImageView ivArrowDown;
        ProgressBar progressBar;
        TextView tvChannelName;

        LinearLayout llParent;

        public ChannelVieHolder(View itemView) {
            super(itemView);

            ivChanel = itemView.findViewById(R.id.iv_channel);
            ivArrowUp = itemView.findViewById(R.id.iv_arrow_up);
            ivArrowDown = itemView.findViewById(R.id.iv_arrow_down);
            progressBar = itemView.findViewById(R.id.progressbar);
            tvChannelName = itemView.findViewById(R.id.tv_channel_name);
            llParent = itemView.findViewById(R.id.ll_parent);
        }

        public void channelCategory(ChannelType parent) {

            llParent.setOnClickListener(v -> {

                // An empty category never expands; instead the listener gets a message such as No
                // Channel for Music, built from the category type.
                if (parent.getContentProviderList().size() == 0) {

                    String error = "No Channel for " + parent.getType();
                    listener.onNoSecondaryChannels(error);

                } else if (!isExpanded()) {
                    ivArrowDown.setVisibility(View.GONE);
                    ivArrowUp.setVisibility(View.VISIBLE);
                    expandView();

                    listener.onExpand();

                } else {
                    ivArrowDown.setVisibility(View.VISIBLE);
                    ivArrowUp.setVisibility(View.GONE);
                    collapseView();

                }
            });
        }
    }

    /**
     * Child card holder, with the same view ids as NoTypeIdChannelAdapter.ViewHolder because both
     * inflate item_cp_categories.
     */
    class ContentProviderHolder extends ChildViewHolder {

        ProgressBar progressBar;
        ImageView ivSecondaryImage;
        ImageView ivChecked;
        ImageView ivPlus;
        TextView tvTitle;
        TextView tvDescription;
        TextView tvDetails;
        RelativeLayout rlImage;
        TextView tvAccessType;

        public ContentProviderHolder(View itemView) {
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

            tvDescription.setMovementMethod(new LinkMovementMethodNoScroll());
        }
    }
}
