/*
 * Shows fragment_buy and, when tv_go_web is clicked, opens a fixed web address through an
 * ACTION_VIEW intent so the system picks an app to show it. Battery updates are ignored.
 */
package com.ralralor.battery.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralralor.battery.R;
import com.ralralor.battery.entity.BatteryEntity;

public class BuyFragment extends BaseFragment {


    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_buy, null);
        view.findViewById(R.id.tv_go_web).setOnClickListener(this);
        return view;
    }

    /**
     * Nothing on this screen depends on battery data.
     */
    @Override
    public void activityNotifyDataChange(BatteryEntity entity) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_go_web:
                Uri uri = Uri.parse("http://www.battery-shop.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // If no installed app can handle the intent, startActivity throws
                // ActivityNotFoundException.
                getActivity().startActivity(intent);
                break;
        }
    }
}
