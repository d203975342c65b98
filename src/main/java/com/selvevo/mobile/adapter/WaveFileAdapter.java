/*
 * RecyclerView adapter that lists wave-file models, showing a title and a description on each row.
 * Selection lives in each model's isSetSelected flag, not in the adapter. A caller marks the
 * chosen model and notifies the adapter, and binding then paints that row with the accent colour.
 * Row taps are passed to AdapterOnClick as the holder's current adapter position. The list
 * reference handed to the constructor is kept and read directly on every bind and count.
 */
package com.selvevo.mobile.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selvevo.mobile.R;
import com.selvevo.mobile.interfaces.AdapterOnClick;
import com.selvevo.mobile.model.WaveFileModel;
import com.selvevo.mobile.utility.TextUtils;

import java.util.List;

public class WaveFileAdapter extends RecyclerView.Adapter<WaveFileAdapter.ViewHolder> implements Filterable {

    private Context context;
    private List<WaveFileModel> waveList;
    private AdapterOnClick adapterOnClick;
    private boolean fromNotification;

    public class ViewHolder extends RecyclerView.ViewHolder {

        public TextView filename;
        public TextView description;
        public LinearLayout viewMain;
        /**
         * Captured once from the inflated layout, so a row that was highlighted can be restored
         * when the holder is reused.
         */
        private final Drawable defaultBackground;

        public ViewHolder(View itemView) {
            super(itemView);
            filename = itemView.findViewById(R.id.tv_wave_title);
            viewMain = itemView.findViewById(R.id.view_main);
            description = itemView.findViewById(R.id.tv_wave_description);
            defaultBackground = viewMain.getBackground();
        }
    }

    public WaveFileAdapter(Context mContext, List<WaveFileModel> waveList, AdapterOnClick adapterOnClick) {
        this.context = mContext;
        this.waveList = waveList;
        this.adapterOnClick = adapterOnClick;
    }

    @NonNull
    @Override
    public WaveFileAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wave_file, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Both branches are needed because a recycled holder may still carry the accent background
        // from an earlier selected row.
        if (waveList.get(position).isSetSelected()) {
            holder.viewMain.setBackgroundResource(R.color.accent);
        } else {
            holder.viewMain.setBackground(holder.defaultBackground);
        }

        holder.filename.setText(TextUtils.emptyStringFormatter(waveList.get(position).getWaveShortDesc(),
                "No Data Available"));
        holder.description.setText(TextUtils.emptyStringFormatter(waveList.get(position).getWaveLongDesc(),
                "No Data Available"));
        holder.viewMain.setOnClickListener(view -> {
            // getAdapterPosition is read at click time, so later inserts or removals are
            // reflected; it can be RecyclerView.NO_POSITION (-1) if the item is gone.
            adapterOnClick.onClick(holder.getAdapterPosition());
        });
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public int getItemCount() {
        // Counts the caller's list directly, so any change to that list must be followed by a
        // notify call before the next layout.
        return waveList.size();
    }

    private int getWaveFile(String id) {
        return waveList.indexOf(id);
    }
}
