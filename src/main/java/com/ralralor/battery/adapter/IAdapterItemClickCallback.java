package com.ralralor.battery.adapter;

import android.view.View;

/**
 * Receives an adapter item click as a class, an id and a root view.
 */
public interface IAdapterItemClickCallback<T> {

	public void onAdapterItemClick(Class<T> clazz, int id,View rootView);
}
