package com.selvevo.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.R;
import com.selvevo.mobile.model.GroupItem;

import java.util.ArrayList;

/**
 * Lists the chat groups of the Group Talk directory; a tap reports the row's current adapter
 * position, which indexes the list given here. The "all" entry (id "all") is a row only when
 * offerGroupAll is true; otherwise its row is bound hidden and empty, so positions still match
 * the list. The star pins or unpins the group in the preferences (PrefManager.setGroupPinned).
 */
public class GroupListItemsAdapter extends RecyclerView.Adapter<GroupListItemsAdapter.ViewHolder> {
    private OnItemClickListener listener;
    private ArrayList<GroupItem> groups;
    private boolean offerGroupAll;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The list is kept by reference; MemberList refills it and then notifies this adapter.
     */
    public GroupListItemsAdapter(ArrayList<GroupItem> groups, boolean offerGroupAll) {
        this.groups = groups;
        this.offerGroupAll = offerGroupAll;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        GroupItem group = groups.get(position);

        // Height 0 as well as GONE, so the hidden row takes no space in the list.
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (!offerGroupAll && "all".equals(group.get_id())) {
            holder.itemView.setVisibility(View.GONE);
            params.height = 0;
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        holder.itemView.setLayoutParams(params);

        holder.tvName.setText(group.getName());

        // The listener is removed before the check is set, so binding a recycled row does not
        // count as a tap on the star.
        holder.cbPin.setOnCheckedChangeListener(null);
        holder.cbPin.setChecked(AppController.getInstance().getPrefManager().isGroupPinned(group.get_id()));
        holder.cbPin.setOnCheckedChangeListener((buttonView, isChecked) ->
                AppController.getInstance().getPrefManager().setGroupPinned(group, isChecked));
    }

    @Override
    public int getItemCount() {
        return groups != null ? groups.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout llGroup;
        private TextView tvName;
        private CheckBox cbPin;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            llGroup = itemView.findViewById(R.id.ll_group);
            tvName = itemView.findViewById(R.id.tv_group_name);
            cbPin = itemView.findViewById(R.id.cb_pin);

            llGroup.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(itemView, position);
                }
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }
}
