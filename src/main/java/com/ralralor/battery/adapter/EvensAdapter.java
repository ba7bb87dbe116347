/*
 * Shows each event string as one list row, reusing the row the ListView recycles when it passes
 * one.
 */
package com.ralralor.battery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralralor.battery.R;

/**
 * One text row per event.
 */
public class EvensAdapter extends IBaseAdapter<String> {

    public EvensAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent, and only when nothing is recycled; the cast below needs
            // the layout's root to be a TextView.
            convertView = inflater.inflate(R.layout.list_evens_item, null);
        }
        ((TextView) convertView).setText(getItem(position));
        return convertView;
    }
}
