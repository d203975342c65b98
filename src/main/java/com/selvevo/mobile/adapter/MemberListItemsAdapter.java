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
import com.selvevo.mobile.model.MemberListItem;

import java.util.ArrayList;

/**
 * Lists the members of the Group Talk directory; a tap reports the row's current adapter position.
 * The star pins or unpins the member in the preferences (PrefManager.setMemberPinned), which
 * MemberList reads to keep pinned members on top the next time it loads the list.
 */
public class MemberListItemsAdapter extends RecyclerView.Adapter<MemberListItemsAdapter.ViewHolder> {
    private OnItemClickListener listener;
    private ArrayList<MemberListItem> members;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The list is kept by reference; MemberList changes it and then notifies this adapter.
     */
    public MemberListItemsAdapter(ArrayList<MemberListItem> members) {
        this.members = members;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        MemberListItem member = members.get(position);

        holder.tvName.setText(member.getName());
        holder.tvRole.setText(member.getRole());
        holder.tvRole.setVisibility(member.getRole() == null || member.getRole().isEmpty() ? View.GONE : View.VISIBLE);

        // The listener is removed before the check is set, so binding a recycled row does not
        // count as a tap on the star.
        holder.cbPin.setOnCheckedChangeListener(null);
        holder.cbPin.setChecked(AppController.getInstance().getPrefManager().isMemberPinned(member.getUserid()));
        holder.cbPin.setOnCheckedChangeListener((buttonView, isChecked) ->
                AppController.getInstance().getPrefManager().setMemberPinned(member, isChecked));
    }

    @Override
    public int getItemCount() {
        return members != null ? members.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout llMember;
        private TextView tvName;
        private TextView tvRole;
        private CheckBox cbPin;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            llMember = itemView.findViewById(R.id.ll_member);
            tvName = itemView.findViewById(R.id.tv_member_name);
            tvRole = itemView.findViewById(R.id.tv_member_role);
            cbPin = itemView.findViewById(R.id.cb_pin);

            llMember.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // Taps while the row has no position (being removed, or awaiting layout) are
                // dropped.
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
