package com.selvevo.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selvevo.mobile.R;
import com.selvevo.mobile.model.GroupItem;

import java.util.ArrayList;

/**
 * Spinner adapter showing each group's name. The list is kept by reference (ArrayAdapter does
 * not copy it), so MemberList can refill it and call notifyDataSetChanged.
 */
public class GroupSpinnerSelectAdapter extends ArrayAdapter<GroupItem> {

    private ArrayList<GroupItem> items;
    private LayoutInflater mInflater;
    private int mResource;

    public GroupSpinnerSelectAdapter(Context context, int resource, ArrayList<GroupItem> items) {
        super(context, resource, items);
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        this.items = items;
    }

    /**
     * The dropdown rows and the closed spinner use the same builder.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    private View createItemView(int position, View convertView, ViewGroup parent) {
        final View view = convertView != null ? convertView : mInflater.inflate(mResource, parent, false);
        TextView textView = view.findViewById(R.id.tv_group_name);
        textView.setText(items.get(position).getName());
        return view;
    }
}
