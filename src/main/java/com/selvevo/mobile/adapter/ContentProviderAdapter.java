/*
 * Shows content providers as rows with a checkbox and highlight, and only one row can be selected
 * at a time. selectedPosition is the shared state, with -1 meaning none. A tap records the
 * position, informs the OnContentProviderSelected listener and refreshes all rows, so only the
 * matching row stays checked. filterList swaps in a new list and clears the selection.
 */
package com.selvevo.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.R;
import com.selvevo.mobile.model.ContentProvider;

import java.util.List;

public class ContentProviderAdapter extends RecyclerView.Adapter<ContentProviderAdapter.ViewHolder>  {
    private List<ContentProvider> list;
    public OnContentProviderSelected onContentProviderSelected;
    /**
     * The value -1 means no row is selected. When the value equals a bound position, that row is
     * checked and highlighted.
     */
    private int selectedPosition = -1;


    public ContentProviderAdapter(List<ContentProvider> output){
        list = output;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_c_provider, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final ContentProvider c = list.get(position);

        holder.tvId.setText(c.getId());
        holder.tvLabel.setText(c.getClientName());
        holder.tvDescription.setText(c.getDescription(holder.tvDescription,holder.tvDescription.getContext()));

        holder.llContentHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a listener is set, either through
                // SetContentProviderListener or the public field. The direct check and highlight
                // give immediate feedback, then notifyDataSetChanged rebinds every row so the
                // branch below clears the previously selected one.
                if(onContentProviderSelected != null){
                    selectedPosition = position;
                    onContentProviderSelected.onProviderSelected(c);
                    holder.vHighlight.setVisibility(View.VISIBLE);
                    holder.checkBox.setChecked(true);
                    notifyDataSetChanged();
                }
            }
        });

        // This branch runs on every bind, so a recycled holder never keeps another row's check or
        // highlight state.
        if(selectedPosition == position){
            holder.checkBox.setChecked(true);
            holder.vHighlight.setVisibility(View.VISIBLE);
        }else{
            holder.checkBox.setChecked(false);
            holder.vHighlight.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void filterList(List<ContentProvider> filteredList) {
        // Positions in the filtered list refer to different providers, so keeping the old index
        // would mark an unrelated row.
        selectedPosition = -1;
        list = filteredList;
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView tvId, tvLabel, tvDescription;
        RelativeLayout llContentHolder;
        CheckBox checkBox;
        View vHighlight;

        public ViewHolder(View itemView) {
            super(itemView);
            vHighlight = itemView.findViewById(R.id.v_highlight);
            llContentHolder = itemView.findViewById(R.id.ll_cp_holder);
            tvId = itemView.findViewById(R.id.tv_c_provider_id);
            tvLabel = itemView.findViewById(R.id.tv_label);
            tvDescription = itemView.findViewById(R.id.tv_file_type);
            checkBox = itemView.findViewById(R.id.cb_add);
        }
    }

    public interface OnContentProviderSelected{
        void onProviderSelected(ContentProvider c);
    }

    public void SetContentProviderListener(OnContentProviderSelected onContentProviderSelected){
        this.onContentProviderSelected = onContentProviderSelected;
    }
}
