/*
 * Spinner adapter for a list of strings whose first entry is a placeholder prompt. getView and
 * getDropDownView both build rows through one method. That method colours entry 0 with the hint
 * colour and the rest with the primary text colour. isEnabled blocks entry 0, so the prompt shows
 * in the closed spinner but cannot be picked from the drop-down. The row layout must contain the
 * tv_states TextView.
 */
package com.selvevo.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selvevo.mobile.R;

import java.util.List;

public class StateSpinnerAdapter extends ArrayAdapter<String> {

    private Context context;
    private List<String> items;
    private LayoutInflater mInflater;
    private int mResource;

    public StateSpinnerAdapter(Context context, int resource, List<String> items) {
        super(context, resource, items);
        this.context = context;
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        this.items = items;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    private View createItemView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is never reused, so each row starts
        // from the layout defaults.
        final View view = mInflater.inflate(mResource, parent, false);
        TextView textView = view.findViewById(R.id.tv_states);
        LinearLayout layout = view.findViewById(R.id.ll_state);
        String item = items.get(position);

        // Only index 0 gets the hint colour; with a single-item list, the only entry looks like a
        // prompt.
        if (position == 0) {
            textView.setTextColor(context.getResources().getColor(R.color.hint_color));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.primary_text));
        }
        textView.setText(item);

        return view;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false makes drop-down index 0 unselectable, so a real choice always has
        // position 1 or higher.
        if (position == 0) {
            return false;
        } else {
            return true;
        }
    }
}
