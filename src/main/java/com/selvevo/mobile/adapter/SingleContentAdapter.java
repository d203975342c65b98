/*
 * Turns the shared content-provider list into a single-choice list. Only the id of the checked
 * item is stored. Each bind ticks the row whose id matches that id. A row tap records the new id
 * and calls notifyDataSetChanged so every row is redrawn with exactly one tick. The listener hears
 * about a tap only when it selects a row not already checked. It also hears about taps on the
 * details text.
 */
package com.selvevo.mobile.adapter;

import android.content.Context;
import android.view.View;

import com.selvevo.mobile.model.ContentProvider;

import java.util.List;

public class SingleContentAdapter extends ContentAdapter {

    /**
     * Id of the checked item, compared with equals against each item's id; while null, no row is
     * ticked.
     */
    private String lastCheckItemID = null;

    private SingleContentAdapter.OnSelectContentProviderListener callback;

    public interface OnSelectContentProviderListener {
        void onSelectContentProvider();
        void onViewCpDetails(ContentProvider contentProvider);
    }

    public SingleContentAdapter(Context context, List<ContentProvider> list, String lastCheckItemID, int layoutResource,
                                SingleContentAdapter.OnSelectContentProviderListener callback) {
        super(context, list, layoutResource);
        this.lastCheckItemID = lastCheckItemID;
        this.callback = callback;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // Both branches are needed because recycled holders keep the checkbox state of the row
        // they showed before.
        if (filtered_list.get(position).getId().equals(lastCheckItemID)) {
            holder.cbAdd.setChecked(true);
        } else {
            holder.cbAdd.setChecked(false);
        }

        holder.viewMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at click time, so the id matches the row now shown
                // even after the list has shifted.
                lastCheckItemID = filtered_list.get(holder.getAdapterPosition()).getId();
                // Still reflects the state from the last bind, so tapping the already-checked row
                // does not call onSelectContentProvider.
                if (!holder.cbAdd.isChecked()) {
                    callback.onSelectContentProvider();
                }
                notifyDataSetChanged();

            }
        });
        holder.tvDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured when this row was bound, not the holder's current
                // position.
                callback.onViewCpDetails(filtered_list.get(position));
            }
        });
    }

    /**
     * Searches only filtered_list, so it returns null when nothing is selected or the selected
     * item is filtered out.
     */
    public ContentProvider getSelectedFProvider() {
        for (ContentProvider contentProvider : filtered_list) {
            if (contentProvider.getId().equals(lastCheckItemID)) return contentProvider;
        }
        return null;
    }
}
