/*
 * Renders content provider names as tappable rows in a RecyclerView, choosing one of two row
 * layouts by a constructor flag. A tap reports the provider to the caller's listener, records its
 * id as selected, then rebinds every row so the highlight moves. filterList swaps the backing list
 * and rebinds the same way.
 */
package com.selvevo.mobile.fragments.signup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ContentProvider;

import java.util.List;

public class SignupCpAdapter extends RecyclerView.Adapter<SignupCpAdapter.ViewHolder> {

    private Context context;
    private List<ContentProvider> cpList;
    private OnSelectCpListener callback;
    /**
     * Id of the highlighted provider. While it is null or empty, row colors are left as the layout
     * sets them.
     */
    private String selectedCp;
    private boolean isSwitchingChannel;

    public SignupCpAdapter(Context context, boolean isSwitchingChannel, List<ContentProvider> cpList, String selectedCp, OnSelectCpListener callback) {
        this.context = context;
        this.cpList = cpList;
        this.callback = callback;
        this.selectedCp = selectedCp;
        this.isSwitchingChannel = isSwitchingChannel;
    }

    @Override
    public SignupCpAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if(isSwitchingChannel){
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_switching_channel, viewGroup, false);
            return new SignupCpAdapter.ViewHolder(v);
        }
        else{
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_cp_names, viewGroup, false);
            return new SignupCpAdapter.ViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(SignupCpAdapter.ViewHolder holder, int i) {

        final ContentProvider cp = cpList.get(i);
        // Once an id is set, every bound row is colored one way or the other, so a recycled row
        // never keeps a stale highlight.
        if(selectedCp!=null&&!selectedCp.isEmpty()){
            if(selectedCp.equals(cp.getId())){
                holder.llCpName.setBackgroundColor(context.getResources().getColor(R.color.grey_medium));
                holder.tvCpName.setTextColor(context.getResources().getColor(R.color.white));
            }
            else{
                holder.llCpName.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.tvCpName.setTextColor(context.getResources().getColor(R.color.grey_dark));
            }
        }
        holder.tvCpName.setText(cp.getClientName());
        holder.llCpName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the highlight changes. notifyDataSetChanged then
                // rebinds all rows, not only the old and new selections.
                callback.onSelectCp(cp);

                selectedCp = cp.getId();
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return cpList.size();
    }

    public void filterList (List<ContentProvider> filteredList) {
        // Replaces the list reference itself. Positions in onBindViewHolder index into whichever
        // list was set last.
        cpList = filteredList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout llCpName;
        private TextView tvCpName;
        public ViewHolder(View itemView) {
            super(itemView);
            llCpName = itemView.findViewById(R.id.ll_cp_name);
            tvCpName = itemView.findViewById(R.id.tv_cp_name);

        }
    }

    public interface OnSelectCpListener{
        public void onSelectCp(ContentProvider cp);
    }
}
