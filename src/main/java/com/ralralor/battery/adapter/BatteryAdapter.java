/*
 * Fills grid cells of gv_battery_item from BatteryInfoEntity items, showing each item's name, mv
 * text and a Battery progress value. Each new cell gets a Holder stored as its tag, so recycled
 * cells skip the view lookups.
 */
package com.ralralor.battery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralralor.battery.R;
import com.ralralor.battery.entity.BatteryInfoEntity;
import com.ralralor.battery.view.Battery;

public class BatteryAdapter extends IBaseAdapter<BatteryInfoEntity>{

    public BatteryAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gv_battery_item, null);
            holder = new Holder();
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_uv = convertView.findViewById(R.id.tv_mv);
            holder.progress = convertView.findViewById(R.id.battery);
            convertView.setTag(holder);
            // This runs only when a cell is created: the progress view takes the battery
            // drawable's intrinsic height, and recycled cells keep that height.
            holder.progress.getLayoutParams().height = context.getResources().getDrawable(R.drawable.battery).getIntrinsicHeight();
        }else{
            holder = (Holder) convertView.getTag();
        }

        // All three views are rebound on every call, because a recycled cell still shows the
        // previous item's values.
        holder.tv_name.setText(getItem(position).name);
        holder.tv_uv.setText(getItem(position).mv);
        holder.progress.setProgress(getItem(position).progressbar);

        return convertView;
    }

    class Holder{
        public TextView tv_name,tv_uv;
        public Battery progress;
    }
}
