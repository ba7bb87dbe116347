/*
 * Lets MainActivity treat every page alike: the fragment's view is whatever the subclass builds,
 * and each page redraws from the entity it is handed.
 */
package com.ralralor.battery.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralralor.battery.entity.BatteryEntity;

/**
 * Base of the four pages: each builds its view in setContentView and shows the entity that
 * MainActivity hands to activityNotifyDataChange.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns whatever setContentView builds, so a subclass must return its page's root view.
        return setContentView(inflater, container, savedInstanceState);
    }

    public abstract View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void activityNotifyDataChange(BatteryEntity entity);

    /**
     * Empty default, so pages without clickable views need not override it.
     */
    @Override
    public void onClick(View v) {

    }
}
