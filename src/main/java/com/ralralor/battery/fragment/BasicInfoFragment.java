/*
 * Shows the main battery summary: a round SOC gauge, voltage, capacity, charge status and health,
 * refreshed each time activityNotifyDataChange delivers a BatteryEntity. Tapping the dot opens a
 * login dialog, and the text entered there leads to one of three dialogs: an info dialog with
 * eight status lights and a grid, a rename dialog that writes a new name over BLE, or an error
 * dialog. The dialog field is shared, and the rename, info and error methods dismiss any showing
 * dialog first. The latest entity is kept so the info dialog can fill its lights when it opens and
 * refresh while it stays open.
 */
package com.ralralor.battery.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralralor.battery.R;
import com.ralralor.battery.adapter.BatteryAdapter;
import com.ralralor.battery.constant.Constant;
import com.ralralor.battery.entity.BatteryEntity;
import com.ralralor.battery.utils.BaseUtil;
import com.ralralor.battery.utils.SmartPowerUtil;
import com.ralralor.battery.view.RoundProgressBar;

import smartpower.topband.lib_ble.BLEManager;

public class BasicInfoFragment extends BaseFragment {

    private RoundProgressBar roundProgressBar1;
    private TextView voltageBasic;
    private TextView capacity, status, health;
    /**
     * One slot per status light, in the order of lightingId in showInfoDialog; the slots are
     * filled when the info dialog is built and set back to null when it is dismissed.
     */
    private ImageView[] Lightings = new ImageView[8];

    private ImageView dot;
    private GridView gridView;
    private AlertDialog dialog;

    /**
     * The last entity received, kept so the info dialog can show its state as soon as it opens.
     */
    private BatteryEntity batteryEntity;

    public BasicInfoFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        roundProgressBar1 = view.findViewById(R.id.roundProgressBar1);
        voltageBasic = view.findViewById(R.id.Voltage_basic);
        capacity = view.findViewById(R.id.capacity);
        status = view.findViewById(R.id.status);
        health = view.findViewById(R.id.health);
        dot = view.findViewById(R.id.dot);
        dot.setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Makes the gauge a square half the window width, for example 540 by 540 pixels on a
        // 1080-pixel-wide window.
        roundProgressBar1.getLayoutParams().width = BaseUtil.getWindowMetrics(getActivity()).widthPixels/2;
        roundProgressBar1.getLayoutParams().height = BaseUtil.getWindowMetrics(getActivity()).widthPixels/2;
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_basic_info, null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v== dot){
            View loginview = LayoutInflater.from(getActivity()).inflate(R.layout.login, null);

            dialog = new AlertDialog.Builder(getActivity()).
                    setTitle(getString(R.string.Login_dialog)).
                    setIcon(android.R.drawable.ic_dialog_info).
                    setPositiveButton(getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            EditText mEditText = loginview.findViewById(R.id.PasswordEidtText);
                            String password = mEditText.getText().toString();
                            // The entered text is compared with two fixed strings: the first opens
                            // the info dialog, the second the rename dialog, and anything else the
                            // error dialog.
                            if ("1234".equals(password)) {
                                showInfoDialog();
                            } else if ("5678".equals(password)){
                                showRenameDialog();
                            } else {
                                showPasswdErrorDialog();
                            }
                        }
                    }).
                    setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissDialog();
                        }
                    }).create();
            dialog.setView(loginview);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.windowAnimations = R.style.mystyle;
            dialog.getWindow().setAttributes(lp);
            dialog.show();
        }
    }

    private void showPasswdErrorDialog() {
        dismissDialog();

        View failview = LayoutInflater.from(getActivity()).inflate(R.layout.loginfail, null);

        dialog = new AlertDialog.Builder(getActivity()).
                setTitle(getString(R.string.Login_dialog)).
                setIcon(android.R.drawable.ic_dialog_info).
                create();
        dialog.setView(failview);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.mystyle;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    private void showRenameDialog() {
        dismissDialog();

        final View renameview = LayoutInflater.from(getActivity()).inflate(R.layout.renamedialog, null);
        renameview.setMinimumWidth(BaseUtil.getWindowMetrics(getActivity()).widthPixels);
        dialog = new AlertDialog.Builder(getActivity()).
                setTitle(getString(R.string.Rename_dialog)).
                setIcon(android.R.drawable.ic_dialog_info).
                setPositiveButton(getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EditText mEditText = renameview.findViewById(R.id.NameEidtText);
                        // The text is passed on unchecked, so an empty field sends only the count
                        // byte 0.
                        WriteValue(mEditText.getText().toString());
                    }
                }).
                setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.setView(renameview);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.mystyle;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

    }

    /**
     * Sends the name as its bytes followed by one byte holding their count, so "abc" goes out as
     * 'a','b','c',3. A name of 15 bytes is padded with a space to 16, which sends 17 bytes ending in 16.
     */
    public void WriteValue(String strValue) {
        // The check counts encoded bytes, not characters, so a multi-byte character counts once
        // for each of its bytes.
        if (strValue.getBytes().length == 15)
            strValue = strValue + " ";

        // name bytes followed by one byte holding their count
        byte[] name = strValue.getBytes();
        byte[] newname = new byte[name.length + 1];
        System.arraycopy(name, 0, newname, 0, name.length);
        newname[name.length] = (byte) name.length;
        // The bytes are turned back into a String with the default charset and written to the
        // rename characteristic under Constant.UUID_SERVICE.
        BLEManager.getInstance().writeCharacteristic(new String(newname), Constant.UUID_SERVICE, Constant.UUID_RENAME, false);
    }

    private void showInfoDialog() {
        dismissDialog();
        // This order fixes which light each status bit drives: bit 0 lands on the last entry and
        // bit 7 on the first.
        int[] lightingId = {R.id.HV, R.id.LV, R.id.OCC, R.id.OCD, R.id.LTD, R.id.LTC, R.id.HTD, R.id.HTC};
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.infolayout, null);
        gridView = view.findViewById(R.id.gv_batter);

        for (int i = 0; i < 8; i++) {
            Lightings[i] = view.findViewById(lightingId[i]);
        }
        // Fills the lights and grid at once from the last entity; if none has arrived yet, they
        // stay as inflated.
        updateLightStatus();

        // Both minimum sides come from the window width: on a 1080-pixel-wide window the view is
        // at least 810 wide and 540 high.
        view.setMinimumWidth(BaseUtil.getWindowMetrics(getActivity()).widthPixels * 3 / 4);
        view.setMinimumHeight(BaseUtil.getWindowMetrics(getActivity()).widthPixels / 2);
        dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setView(view);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing these references makes later updates skip the lights and grid until the
                // dialog is opened again.
                for (int i = 0; i < Lightings.length; i++) {
                    Lightings[i] = null;
                }
                gridView = null;
            }
        });

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.alpha = 0.9f;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.mystyle;
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    private void updateLightStatus() {
        if (batteryEntity == null) {
            return;
        }
        // A new adapter is built from the entity's message on every update; gridView is non-null
        // only while the info dialog exists.
        if (gridView != null) {
            BatteryAdapter adapter = new BatteryAdapter(getActivity());
            adapter.setData(SmartPowerUtil.getBatteryInfo(batteryEntity.getMsg()));
            gridView.setAdapter(adapter);
        }

        // status bit i drives light 7 - i: red when set, green otherwise
        if (Lightings != null) {
            for (int i = 0; i < 8; i++) {
                // For example, status 0x81 sets bits 0 and 7, so Lightings[7] (R.id.HTC) and
                // Lightings[0] (R.id.HV) turn red, the other six turn green, and the null checks
                // skip lights that are not bound.
                if ((batteryEntity.getmStatus() & (1 << i)) == (1 << i)) {
                    if (Lightings[7 - i] != null) {
                        Lightings[7 - i].setImageResource(R.drawable.red_light);
                    }
                } else {
                    if (Lightings[7 - i] != null) {
                        Lightings[7 - i].setImageResource(R.drawable.green_light);
                    }
                }
            }
        }
    }

    private void dismissDialog() {
        // Only a dialog that is showing is dismissed and cleared; a created but hidden one keeps
        // its reference.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void activityNotifyDataChange(BatteryEntity entity) {
        // Updates that arrive before onViewCreated has bound the views are dropped and not stored.
        if (entity == null || roundProgressBar1 == null)
            return;

        batteryEntity = entity;

        // This runs first so an open info dialog follows the new status bits and message.
        updateLightStatus();

        roundProgressBar1.setProgress(entity.getmSoc());

        // Both values are divided by 1000 and shown with one decimal: 12800 gives "12.8V" and
        // 100000 gives "100.0AH".
        voltageBasic.setText(String.format("%.1f", (float) entity.getmVoltage() / 1000.0) + "V");
        capacity.setText(String.format("%.1f", entity.getmCapacity() / 1000f) + "AH");

        // The sign of the current picks the status: positive means charging, negative means
        // discharging and zero means standby.
        if (entity.getmCurrent() > 0) {
            status.setText(getString(R.string.Status_Charging));
        } else if (entity.getmCurrent() < 0) {
            status.setText(getString(R.string.Status_Discharging));
        } else {
            status.setText(getString(R.string.Status_Standby));
        }
        // A cycle count above 2000 shows Health_Good, otherwise Health_Perfect, so 2000 gives
        // Perfect and 2001 gives Good.
        if (entity.getmCycles() > 2000f) {
            health.setText(getString(R.string.Health_Good));
        } else {
            health.setText(getString(R.string.Health_Perfect));
        }
    }
}
