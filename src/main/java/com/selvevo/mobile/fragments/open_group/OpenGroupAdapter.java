/*
 * Two-level expandable list of open groups: each ChannelName is a header row, and its Groups
 * children are item_open_group rows with a join or joined icon. A header shows the up arrow while
 * expanded and the down arrow while collapsed. The arrows are set both when the header is bound
 * and when the user toggles it. A tap on a child's visible icon sends the group's joined flag, its
 * id, and both the parent and child positions to OnSelectGroupListener. With both positions the
 * owner can find and update that exact child in its channel list.
 */
package com.selvevo.mobile.fragments.open_group;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.bignerdranch.expandablerecyclerview.ExpandableRecyclerAdapter;
import com.bignerdranch.expandablerecyclerview.ParentViewHolder;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ChannelName;
import com.selvevo.mobile.model.Groups;

import java.util.List;

public class OpenGroupAdapter extends ExpandableRecyclerAdapter<ChannelName, Groups, OpenGroupAdapter.ChannelNameViewHolder, OpenGroupAdapter.GroupViewHolder> {

    /**
     * Created once from the constructor's context and reused to inflate every header and child
     * row.
     */
    private LayoutInflater mInflater;
    private OnSelectGroupListener listener;

    public OpenGroupAdapter(Context context, List<ChannelName> groupList, OnSelectGroupListener listener) {
        super(groupList);
        this.listener = listener;
        mInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ChannelNameViewHolder onCreateParentViewHolder(@NonNull ViewGroup parentViewGroup, int viewType) {
        View channelNameView = mInflater.inflate(R.layout.item_channel_name, parentViewGroup, false);
        return new ChannelNameViewHolder(channelNameView);
    }

    @NonNull
    @Override
    public GroupViewHolder onCreateChildViewHolder(@NonNull ViewGroup childViewGroup, int viewType) {
        View groupView = mInflater.inflate(R.layout.item_open_group, childViewGroup, false);
        return new GroupViewHolder(groupView);
    }

    @Override
    public void onBindParentViewHolder(@NonNull ChannelNameViewHolder holder, int parentPosition, @NonNull ChannelName channelNameModel) {
        holder.tvChannelName.setText(channelNameModel.getChannelName());

        // The arrows follow the holder's expansion state, so a recycled header shows the right
        // arrow for the channel it now holds.
        if (holder.isExpanded()) {
            holder.ivArrowDown.setVisibility(View.GONE);
            holder.ivArrowUp.setVisibility(View.VISIBLE);
        } else {
            holder.ivArrowDown.setVisibility(View.VISIBLE);
            holder.ivArrowUp.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBindChildViewHolder(@NonNull GroupViewHolder holder, int parentPosition, int childPosition, @NonNull Groups groups) {

        holder.tvTitle.setText(groups.getGroupName());
        holder.tvDescription.setText(groups.getDescription());
        if (groups.isJoined()) {
            holder.ivPlus.setVisibility(View.GONE);
            holder.ivChecked.setVisibility(View.VISIBLE);
            // parentPosition and childPosition are fixed when the row is bound, while isJoined()
            // is read at tap time. Only the visible icon gets a handler in this bind.
            holder.ivChecked.setOnClickListener(view -> listener.onSelectGroup(groups.isJoined(), groups.getGroupId(), parentPosition, childPosition));
        } else {
            holder.ivPlus.setVisibility(View.VISIBLE);
            holder.ivChecked.setVisibility(View.GONE);
            holder.ivPlus.setOnClickListener(view -> listener.onSelectGroup(groups.isJoined(), groups.getGroupId(), parentPosition, childPosition));
        }
    }

    class ChannelNameViewHolder extends ParentViewHolder {
        TextView tvChannelName;
        ImageView ivArrowUp, ivArrowDown;

        public ChannelNameViewHolder(View view) {
            super(view);
            tvChannelName = view.findViewById(R.id.tv_channel_name);
            ivArrowUp = view.findViewById(R.id.iv_arrow_up);
            ivArrowDown = view.findViewById(R.id.iv_arrow_down);
        }

        /**
         * The arrows are set the opposite way to onBindParentViewHolder: a false flag shows the up
         * arrow, which is the arrow a bound expanded header shows. So the flag is treated as the
         * state the header is leaving.
         */
        @Override
        public void onExpansionToggled(boolean expanded) {
            if (!expanded) {
                ivArrowDown.setVisibility(View.GONE);
                ivArrowUp.setVisibility(View.VISIBLE);
            } else {
                ivArrowDown.setVisibility(View.VISIBLE);
                ivArrowUp.setVisibility(View.GONE);
            }
        }
    }

    class GroupViewHolder extends ChildViewHolder {
        TextView tvTitle, tvDescription;
        ImageView ivChecked, ivPlus;

        public GroupViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_file_title);
            tvDescription = view.findViewById(R.id.tv_file_type);
            ivChecked = view.findViewById(R.id.iv_checked);
            ivPlus = view.findViewById(R.id.iv_plus);
        }
    }

    public interface OnSelectGroupListener {
        /**
         * The fragment uses parentPosition to pick the channel and childPosition to pick the group
         * inside that channel's child list.
         */
        void onSelectGroup(boolean isJoin, String groupId, int parentPosition, int childPosition);
    }
}
