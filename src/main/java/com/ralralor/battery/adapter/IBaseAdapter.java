/*
 * Keeps the items of a list adapter in one list and calls notifyDataSetChanged after every change
 * made through it, so the attached view redraws; subclasses only supply getView.
 */
package com.ralralor.battery.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds the items, and every change refreshes the view.
 */
public abstract class IBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    protected LayoutInflater inflater;
    private List<T> data = new ArrayList<>();

    public IBaseAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the live list; changes made through it do not call notifyDataSetChanged.
     */
    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        // Keeps the caller's list itself, not a copy, so later add and clear change that list; a
        // null list makes getCount throw.
        this.data = data;
        notifyDataSetChanged();
    }

    public void add(T object) {
        data.add(object);
        notifyDataSetChanged();
    }

    public void add(int index, T object) {
        data.add(index, object);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    /**
     * The id is just the position, so ids shift when add(index, ...) inserts ahead of a row.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
