/*
 * Flat list adapter for open group search results, binding each Groups item to an item_open_group
 * row with its name, description and a join or joined icon. A tap on the visible icon sends the
 * item's joined flag, its id and its row position to OnSelectGroupListener. filterList swaps in a
 * new list and redraws every row.
 */
package com.selvevo.mobile.fragments.open_group;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.R;
import com.selvevo.mobile.model.Groups;

import java.util.List;

public class GroupSearchAdapter extends RecyclerView.Adapter<GroupSearchAdapter.ViewHolder> {

    OnSelectGroupListener listener;

    List<Groups> list;

    public GroupSearchAdapter(List<Groups> list, OnSelectGroupListener listener) {
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_open_group, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Groups groups = list.get(position);
        holder.tvTitle.setText(groups.getGroupName());
        holder.tvDescription.setText(groups.getDescription());

        // Only one icon is shown per row, and only that icon gets a click handler in this bind.
        // isJoined() is read again when the icon is tapped, but position is the one from this
        // bind.
        if (groups.isJoined()) {
            holder.ivPlus.setVisibility(View.GONE);
            holder.ivChecked.setVisibility(View.VISIBLE);
            holder.ivChecked.setOnClickListener(view -> listener.onSelectGroup(groups.isJoined(), groups.getGroupId(), position));
        } else {
            holder.ivPlus.setVisibility(View.VISIBLE);
            holder.ivChecked.setVisibility(View.GONE);
            holder.ivPlus.setOnClickListener(view -> listener.onSelectGroup(groups.isJoined(), groups.getGroupId(), position));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitle, tvDescription;
        ImageView ivChecked, ivPlus;

        public ViewHolder(View view) {
            super(view);
            tvTitle = view.findViewById(R.id.tv_file_title);
            tvDescription = view.findViewById(R.id.tv_file_type);
            ivChecked = view.findViewById(R.id.iv_checked);
            ivPlus = view.findViewById(R.id.iv_plus);
        }
    }

    /**
     * Positions reported after this call index the new list, and all rows are redrawn because no
     * per-item change is worked out.
     */
    public void filterList(List<Groups> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public interface OnSelectGroupListener {
        /**
         * The fragment treats isJoin as the state before the tap: on success, true flips the flag
         * to false (leave) and false flips it to true (join).
         */
        void onSelectGroup(boolean isJoin, String groupId, int position);
    }
}
