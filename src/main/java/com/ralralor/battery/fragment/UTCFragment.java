/*
 * Shows the latest battery reading on two dial images and two Thermometer views. Temperature and
 * cycle count drive the thermometers, while voltage and current set the dial rotations and the
 * text labels. onViewCreated sizes both dials as squares derived from the screen width.
 * activityNotifyDataChange recomputes every displayed value from the reading it receives.
 */
package com.ralralor.battery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralralor.battery.R;
import com.ralralor.battery.entity.BatteryEntity;
import com.ralralor.battery.utils.BaseUtil;
import com.ralralor.battery.utils.LogHelper;
import com.ralralor.battery.view.Thermometer;

public class UTCFragment extends BaseFragment {

    private RelativeLayout layoutVoltage;
    private RelativeLayout layoutCurrent;
    private ImageView imageVoltage;
    private ImageView   imageCurrent;
    private Thermometer thermometer1;
    private Thermometer thermometer2;

    private TextView textVoltage;
    private TextView textCurrent;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        layoutVoltage = view.findViewById(R.id.layout_dialView1);
        imageVoltage = view.findViewById(R.id.dialView1);
        layoutCurrent = view.findViewById(R.id.layout_dialView2);
        imageCurrent = view.findViewById(R.id.dialView2);

        thermometer1 = view.findViewById(R.id.Thermometer1);
        thermometer2 = view.findViewById(R.id.Thermometer2);

        textVoltage = view.findViewById(R.id.text_voltage);
        textCurrent = view.findViewById(R.id.text_current);

        // Each dial side is half of the screen width that remains after subtracting dp50. For
        // example, a 1080 px screen with dp50 at 150 px gives (1080 - 150) / 2 = 465 px.
        int fc_wid = (int) ((BaseUtil.getWindowMetrics(getActivity()).widthPixels - getResources().getDimension(R.dimen.dp50))/2);

        layoutVoltage.getLayoutParams().height = fc_wid;
        layoutVoltage.getLayoutParams().width = fc_wid;
        layoutCurrent.getLayoutParams().height = fc_wid;
        layoutCurrent.getLayoutParams().width = fc_wid;
        imageVoltage.getLayoutParams().height = fc_wid;
        imageVoltage.getLayoutParams().width = fc_wid;
        imageCurrent.getLayoutParams().height = fc_wid;
        imageCurrent.getLayoutParams().width = fc_wid;
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_utc, null);
    }

    @Override
    public void activityNotifyDataChange(BatteryEntity batteryEntity) {
        // The raw value minus 2731, divided by 10, is the shown temperature, and the bar adds 20
        // to it. A raw 2981 shows 25.0 with progress 45.0. Any raw value below 2531 pins the bar
        // at 0.
        if ( (batteryEntity.getmTemperature() - 2731)/10.0 + 20.0< 0) {
            thermometer1.setProgress(0);
        } else {
            thermometer1.setProgress((float)((batteryEntity.getmTemperature() - 2731)/10.0 + 20.0));
        }
        // A raw 0 leaves the previous label in place.
        if( batteryEntity.getmTemperature() != 0)
            thermometer1.setContent(String.format("%.1f",(batteryEntity.getmTemperature() - 2731)/10.0 ));

        // Progress takes the raw count, but the label stops at 5000, so 6200 cycles reads as 5000.
        thermometer2.setProgress(batteryEntity.getmCycles());
        if (batteryEntity.getmCycles() > 5000)
            thermometer2.setContent(Integer.toString(5000));
        else
            thermometer2.setContent(Integer.toString(batteryEntity.getmCycles()));

        LogHelper.i("test", "dialView1===" + (float)((float)batteryEntity.getmVoltage() / 15000.0 * 50.0) + "===" + (float)batteryEntity.getmCurrent() / 100000.0 * 100.0);

        // Rotation is voltage / 15000 * 50 degrees, wrapped at 200. A voltage of 12000 gives 40
        // degrees and the label 12.0V.
        imageVoltage.setRotation((float)((float)batteryEntity.getmVoltage() / 15000.0 * 50.0) % 200.0F);
        textVoltage.setText(String.format("%.1f", (float) batteryEntity.getmVoltage() / 1000.0 ) + "V");

        // Currents within ±20 snap to zero. Otherwise the rotation uses the magnitude, so -5000
        // turns the dial 5 degrees while the label keeps the sign as -5.0A.
        if (Math.abs((float) batteryEntity.getmCurrent()) <= 20.0F) {
            imageCurrent.setRotation(0);
            textCurrent.setText("0.0A");
        } else {
            imageCurrent.setRotation((float) ((float) Math.abs(batteryEntity.getmCurrent()) / 100000.0 * 100));
            textCurrent.setText(String.format("%.1f", (float) batteryEntity.getmCurrent() / 1000.0 ) + "A");
        }
    }

}
