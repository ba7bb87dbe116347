/*
 * Lists BLE devices as BatteryEntity items, one row per device showing its name and signal
 * strength. add merges entries that share a Bluetooth address, so repeated scan results for one
 * device update the existing row instead of appending a new one.
 */
package com.ralralor.battery.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralralor.battery.R;
import com.ralralor.battery.entity.BatteryEntity;

import java.util.Iterator;

public class BleListAdapter extends IBaseAdapter<BatteryEntity> {

    private int mPaddingT,mPaddingB,mPaddingR,mPaddingL;

    public BleListAdapter(Context context) {
        super(context);
    }

    @Override
    public void add(BatteryEntity object) {
        if(getData()!= null){
            for(BatteryEntity batteryEntity: getData()){
                if(batteryEntity.getBluetoothDevice().getAddress().equals(object.getBluetoothDevice().getAddress())){
                    batteryEntity.setBluetoothDevice(object.getBluetoothDevice());
                    notifyDataSetChanged();
                    return;
                }
            }
        }

        super.add(object);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_ble_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        initializeViews(getItem(position),viewHolder);
        return convertView;
    }

    private void initializeViews(BatteryEntity object, ViewHolder holder) {
        holder.textName.setText("Name:"+object.getBluetoothDevice().getName());
        // The rssi is appended unchanged, so a value of -67 shows as the signal label followed by
        // "-67dB".
        holder.text_mac.setText(context.getString(R.string.signal)+ object.getRssi()+"dB");
    }

    protected class ViewHolder {
        private TextView textName,text_mac;

        public ViewHolder(View view) {
            textName = view.findViewById(R.id.text_name);
            text_mac = view.findViewById(R.id.text_mac);
        }
    }
}
