/*
 * Keeps a running list of battery alarm messages. Each BatteryEntity handed to
 * activityNotifyDataChange is compared against one boolean latch per condition, and text is posted
 * only when a condition starts or ends, never while it persists. The latches in system_status are
 * the only state carried from one reading to the next. The adapter that shows the messages exists
 * only after onViewCreated, so readings must arrive after the view is built. Each message is
 * prefixed with the wall-clock time of the reading.
 */
package com.ralralor.battery.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralralor.battery.R;
import com.ralralor.battery.adapter.EvensAdapter;
import com.ralralor.battery.entity.BatteryEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EventsFragment extends BaseFragment {
    private EvensAdapter mEvensAdapter;

    /**
     * One latch per watched condition: slots 0-7 mirror the eight bits of getmStatus(), slots 8
     * and 9 the low and high charge thresholds, and slot 10 the 0x20 bit of getmAfeStatus(). A
     * true slot means the condition was present on the previous reading.
     */
    private boolean system_status[] = new boolean[12];
    private ListView listEvens;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every latch starts false, so a condition that is already present on the first reading
        // still produces its message.
        for (int i = 0; i < system_status.length; i++) {
            system_status[i] = false;  // 初始化
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is only created here, so a showEvent call before the view exists would find
        // mEvensAdapter null.
        mEvensAdapter = new EvensAdapter(getActivity());
        listEvens = view.findViewById(R.id.list_evens);
        listEvens.setAdapter(mEvensAdapter);
    }

    @Override
    public View setContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evens, null);
    }

    protected void showEvent(String str) {
        mEvensAdapter.add(0, str);
    }

    @Override
    public void activityNotifyDataChange(BatteryEntity batteryEntity) {
        // hh is the 12-hour hour and the pattern has no AM/PM marker, so a reading at 14:05:09 is
        // stamped 02:05:09. Locale.CHINA fixes the formatting locale whatever the device setting.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("hh:mm:ss", Locale.CHINA);
        String currTime = sDateFormat.format(new Date());

        // Charge below 10 and above 90 only update latches 8 and 9 and post no message. A charge
        // of exactly 10 or exactly 90 clears both latches.
        if (batteryEntity.getmSoc() < 10) {
            if (!system_status[8]) {
                system_status[8] = true;
            }
        } else {
            system_status[8] = false;
        }
        if (batteryEntity.getmSoc() > 90) {
            if (!system_status[9]) {
                system_status[9] = true;
            }
        } else {
            system_status[9] = false;
        }

        // Bit 0x20 of the AFE status is edge-triggered: one message when it first appears, one
        // when it first disappears, nothing while it stays the same.
        if ((batteryEntity.getmAfeStatus() & 0x20) == 0x20) {
            if (!system_status[10]) {
                system_status[10] = true;
                showEvent(currTime + getString(R.string.energy_short));
            }
        } else {
            if (system_status[10]) {
                system_status[10] = false;
                showEvent(currTime + getString(R.string.energy_short_to_normal));
            }
        }

        // Example: a status of 0x41 has bits 0 and 6 set, so after a fresh start it posts the
        // high-temperature-when-charging and low-voltage messages. A following reading of 0x01
        // posts only the voltage-returned message, because bit 0 is still latched.
        for (int i = 0; i < 8; i++) {
            if ((batteryEntity.getmStatus() & (1 << i)) == (1 << i)) {
                // A set bit posts its alarm only on the false-to-true change of its latch. Bit 4
                // maps to discharging overcurrent and bit 5 to charging overcurrent.
                switch (i) {
                    case 0:
                        if (system_status[i] == false) {
                            system_status[i] = true;
                            showEvent(currTime + getString(R.string.Hi_Temp_when_charging));
                        }
                        break;
                    case 1:
                        if (system_status[i] == false) {
                            system_status[i] = true;
                            showEvent(currTime + getString(R.string.Hi_Temp_when_discharging));
                        }
                        break;
                    case 2:
                        if (system_status[i] == false) {
                            system_status[i] = true;
                            showEvent(currTime + getString(R.string.Low_Temp_when_charging));
                        }
                        break;
                    case 3:
                        if (system_status[i] == false) {
                            system_status[i] = true;
                            showEvent(currTime + getString(R.string.Low_Temp_when_discharging));
                        }
                        break;
                    case 4:
                        if (system_status[i] == false) {
                            system_status[i] = true;
                            showEvent(currTime + getString(R.string.Over_current_when_discharging));
                        }
                        break;
                    case 5:
                        if (system_status[i] == false) {
                            system_status[i] = true;
                            showEvent(currTime + getString(R.string.Over_current_when_charging));
                        }
                        break;
                    case 6:
                        if (system_status[i] == false) {
                            system_status[i] = true;
                            showEvent(currTime + getString(R.string.Low_voltage));
                        }
                        break;
                    case 7:
                        if (system_status[i] == false) {
                            system_status[i] = true;
                            showEvent(currTime + getString(R.string.High_voltage));
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // A cleared bit posts a recovery message only if its latch was set. The four
                // temperature bits share one message, as do the two current bits and the two
                // voltage bits. So two temperature alarms that clear on the same reading give two
                // identical lines.
                switch (i) {
                    case 0:
                        if (system_status[i] == true) {
                            system_status[i] = false;
                            showEvent(currTime + getString(R.string.Temp_returned_to_normal));
                        }
                        break;
                    case 1:
                        if (system_status[i] == true) {
                            system_status[i] = false;
                            showEvent(currTime + getString(R.string.Temp_returned_to_normal));
                        }
                        break;
                    case 2:
                        if (system_status[i] == true) {
                            system_status[i] = false;
                            showEvent(currTime + getString(R.string.Temp_returned_to_normal));
                        }
                        break;
                    case 3:
                        if (system_status[i] == true) {
                            system_status[i] = false;
                            showEvent(currTime + getString(R.string.Temp_returned_to_normal));
                        }
                        break;
                    case 4:
                        if (system_status[i] == true) {
                            system_status[i] = false;
                            showEvent(currTime + getString(R.string.Current_returned_to_normal));
                        }
                        break;
                    case 5:
                        if (system_status[i] == true) {
                            system_status[i] = false;
                            showEvent(currTime + getString(R.string.Current_returned_to_normal));
                        }
                        break;
                    case 6:
                        if (system_status[i] == true) {
                            system_status[i] = false;
                            showEvent(currTime + getString(R.string.Voltage_returned_to_normal));
                        }
                        break;
                    case 7:
                        if (system_status[i] == true) {
                            system_status[i] = false;
                            showEvent(currTime + getString(R.string.Voltage_returned_to_normal));
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
