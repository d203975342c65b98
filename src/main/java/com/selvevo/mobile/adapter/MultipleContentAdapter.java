package com.selvevo.mobile.adapter;

import android.content.Context;

import androidx.annotation.NonNull;

import com.selvevo.mobile.AppController;
import com.selvevo.mobile.model.ContentProvider;

import java.util.List;

/**
 * Searchable list of content providers in which every saved provider shows checked. The checks
 * follow the ids in {@link AppController#getSaveCPList()} at bind time, so a new adapter (as
 * MenuCProviderFragment builds after a change) picks up the current saved list. Search comes from
 * {@link ContentAdapter#getFilter()}.
 */
public class MultipleContentAdapter extends ContentAdapter {

    /**
     * count is accepted for the callers' form; they pass 0 and nothing here reads it.
     */
    public MultipleContentAdapter(Context context, List<ContentProvider> list, int fromScreen, int count) {
        super(context, list, fromScreen);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // Set on every bind, because a recycled holder keeps the check of its previous row.
        List<String> savedCPList = ((AppController) context.getApplicationContext()).getSaveCPList();
        holder.cbAdd.setChecked(savedCPList.contains(filtered_list.get(position).getId()));
    }
}
