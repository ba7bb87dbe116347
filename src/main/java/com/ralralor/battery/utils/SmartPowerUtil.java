/*
 * Turns a stream of BLE notification bytes from a battery pack into decoded readings.
 * broadcastUpdate runs each byte through a static receive state machine (RevBuf, Revindex, end,
 * RecvDataType) that persists between calls, so one frame may arrive split over several chunks.
 * Once a 66, 88 or 121 byte frame passes its checksum, it is returned as text. handleMessage and
 * getBatteryInfo then read that text, where each byte is two uppercase hex characters and
 * multi-byte numbers put their low byte first. The state is static and unsynchronised, so
 * interleaved calls would mix their frames.
 */
package com.ralralor.battery.utils;

import android.util.Log;

import com.ralralor.battery.R;
import com.ralralor.battery.entity.BatteryEntity;
import com.ralralor.battery.entity.BatteryInfoEntity;

import java.util.ArrayList;
import java.util.List;

import smartpower.topband.lib_ble.BleApplication;

/**
 * SmartPower工具
 */

public class SmartPowerUtil {
    private static final String TAG = "SmartPowerUtil";

    /**
     * Receive states: SOI hunts for the 0xA0 lead byte, INFO stores frame bytes, and EOI validates
     * the finished frame when the next byte arrives.
     */
    private static final byte SOI = 1;
    private static final byte INFO = 2;
    private static final byte EOI = 3;
    static int soc = 0;
    static int soc_pre = 0;
    static int Current = 0;
    static int Status = 0;
    static int Status_Pre = 0;
    /**
     * Returns the frame text only on the call during which a frame validates, and an empty string
     * otherwise; an incomplete frame stays in RevBuf for the next call.
     */
    public static String broadcastUpdate(final byte[] bytes) {
        String str_read = "";
        if (bytes != null && bytes.length > 0) {
            for (int nn = 0; nn < bytes.length ; nn++){

                // Keeps writes inside RevBuf's 122 slots: index 121 may be written, leaving
                // Revindex at 122, and the next byte drops the partial frame and hunts for 0xA0
                // again.
                if(Revindex > 121){
                    Revindex = 0;
                    end = 0;
                    RecvDataType = SOI;
                }
                switch (RecvDataType){
                    case SOI:
                        if ((bytes[nn] & 0xff) == 0xa0) {
                            RecvDataType = INFO;
                            RevBuf[Revindex++] = bytes[nn];
                        }
                        break;
                    case INFO:
                        RevBuf[Revindex++] = bytes[nn];

                        // A NUL or 'S' byte is stored before end is taken, so RevBuf[end - 1] is
                        // that terminator and the four characters before it hold the checksum.
                        if (bytes[nn] == '\0' || bytes[nn] == 'S'){//121，66，88
                            if(end < 6) end = Revindex;

                            // A frame completes only when a terminator lands exactly at length 66,
                            // 88 or 121; at any other length it keeps collecting until the reset
                            // above.
                            if (Revindex == 121 || Revindex == 66 || Revindex == 88) {
                                RecvDataType = EOI;
                            }
                        }

                        break;
                    // The byte that arrives in this state is not stored; it only triggers
                    // validation.
                    case EOI:

                        // Sums the decoded bytes from index 1 up to the checksum field, wrapping
                        // as a 16-bit short. Example: with end = 20, the pairs 1-2 through 13-14
                        // are summed and compared with the value whose high byte is at 15-16 and
                        // low byte at 17-18.
                        short Chksum = 0;
                        for(int inn = 1; inn < end - 5; inn = inn + 2){
                            Chksum = (short) (Chksum + Asciitochar(RevBuf[inn],RevBuf[inn+1]));
                        }
                        for(int i = 0; i<RevBuf.length; i++){
                            LogHelper.i("test", "broadcastUpdate==" + i +":"+ RevBuf[i]);
                        }
                        if(Chksum == (Asciitochar(RevBuf[end - 5],RevBuf[end - 4])<<8)+
                                Asciitochar(RevBuf[end - 3],RevBuf[end - 2]))
                        {
                            // Skips the lead byte and takes Revindex characters, so the text
                            // length is the frame size that the other methods switch on. The
                            // RevBuf indices below are one more than the text indices in
                            // handleMessage, for example soc at 29-32 here and 28-31 there.
                            str_read = new String(RevBuf, 1,Revindex);
                            Status = Asciitochar(RevBuf[37],RevBuf[38]);
                            soc = Asciitochar(RevBuf[31],RevBuf[32]);
                            soc = soc << 8;
                            soc += Asciitochar(RevBuf[29],RevBuf[30]);

                            Current = Asciitochar(RevBuf[15],RevBuf[16]);
                            Current = Current << 8;
                            Current = Current + Asciitochar(RevBuf[13],RevBuf[14]);
                            Current = Current << 8;
                            Current = Current + Asciitochar(RevBuf[11],RevBuf[12]);
                            Current = Current << 8;
                            Current = Current + Asciitochar(RevBuf[9],RevBuf[10]);
                        }
                        // Runs whether or not the checksum matched, so a failed frame is dropped
                        // and not retried.
                        Revindex = 0;
                        end = 0;
                        RecvDataType = SOI;
                        break;
                    default:
                        break;
                }

            }
        }
        return str_read;
    }

    static byte[] RevBuf = new byte[122];
    static int Revindex = 0;
    static int end = 0;
    static byte RecvDataType = SOI;

    /**
     * Decodes two uppercase ASCII hex digits into 0..255, high nibble first; any other character,
     * lowercase a-f included, counts as 0. Example: '3','F' gives 63.
     */
    public static int Asciitochar(byte H, byte L){
        int result = 0;

        if(H >= '0' && H <= '9'){
            result = H - '0';
        }else if(H >= 'A' && H <= 'F'){
            result = H - 'A' + 10;
        }
        result = result << 4;

        if(L >= '0' && L <= '9'){
            result += L - '0';
        }else if(L >= 'A' && L <= 'F'){
            result += L - 'A' + 10;
        }
        return result;
    }

    /**
     * 更新电池信息
     * @param str
     * @param BatteryEntity
     */
    public static boolean handleMessage(String str, BatteryEntity BatteryEntity) {
        boolean BoolSucc = false;
        if (BatteryEntity != null && str != null && !"".equals(str)) {
            LogHelper.i("test", "handleMessage==" + str);
            byte RevBuf[] = str.getBytes();
            int voltage =0, current = 0, soc = 0, capacity = 0, cycles = 0,
                    status = 0, afe_status = 0, temperature = 0;
            if(RevBuf.length >= 42){
                int k = 0;

                // Builds each 4-byte value from its highest byte down, 8 bits per step. Example:
                // characters 10270000 give bytes 10 27 00 00, read as 0x2710 = 10000; a top byte
                // of 0x80 or more makes the int negative.
                voltage = Asciitochar(RevBuf[6+k],RevBuf[7+k]);
                voltage = voltage << 8;
                voltage = (voltage + Asciitochar(RevBuf[4+k],RevBuf[5+k])) << 8;
                voltage = (voltage + Asciitochar(RevBuf[2+k],RevBuf[3+k])) << 8;
                voltage = voltage + Asciitochar(RevBuf[0+k],RevBuf[1+k]);

                current = Asciitochar(RevBuf[14+k],RevBuf[15+k]);
                current = current << 8;
                current = (current + Asciitochar(RevBuf[12+k],RevBuf[13+k])) << 8;
                current = (current + Asciitochar(RevBuf[10+k],RevBuf[11+k])) << 8;
                current = current + Asciitochar(RevBuf[8+k],RevBuf[9+k]);

                capacity = Asciitochar(RevBuf[22+k],RevBuf[23+k]);
                capacity = capacity << 8;
                capacity = (capacity + Asciitochar(RevBuf[20+k],RevBuf[21+k])) << 8;
                capacity = (capacity + Asciitochar(RevBuf[18+k],RevBuf[19+k])) << 8;
                capacity = capacity + Asciitochar(RevBuf[16+k],RevBuf[17+k]);

                cycles = Asciitochar(RevBuf[26+k],RevBuf[27+k]);
                cycles = cycles << 8;
                cycles = cycles + Asciitochar(RevBuf[24+k],RevBuf[25+k]);

                soc = Asciitochar(RevBuf[30+k],RevBuf[31+k]);
                soc = soc << 8;
                soc = soc + Asciitochar(RevBuf[28+k],RevBuf[29+k]);

                temperature = Asciitochar(RevBuf[34+k],RevBuf[35+k]);
                temperature = temperature << 8;
                temperature = temperature + Asciitochar(RevBuf[32+k],RevBuf[33+k]);

                status = Asciitochar(RevBuf[36+k],RevBuf[37+k]);
                Log.e(TAG, "status: " + status);
                afe_status = Asciitochar(RevBuf[40+k],RevBuf[41+k]);
                BoolSucc = true;
                BatteryEntity.setmAfeStatus(afe_status);
                BatteryEntity.setmVoltage(voltage);
                BatteryEntity.setmCurrent(current);
                BatteryEntity.setmSoc(soc);
                // After an earlier capacity is recorded, a new reading is stored only if it is
                // within 10000 of both the current and the earlier value. Example: 50000 and 49000
                // stored, then 65000 arrives: it differs by 15000 and is ignored.
                if(BatteryEntity.getmCapacityOld1() > 0) {
                    if(Math.abs(capacity-BatteryEntity.getmCapacity()) < 10000 &&
                            Math.abs(capacity-BatteryEntity.getmCapacityOld1()) < 10000){
                        BatteryEntity.setmCapacity(capacity);
                    } 
                }else
                    BatteryEntity.setmCapacity(capacity);
                BatteryEntity.setmCycles(cycles);
                BatteryEntity.setmStatus(status);
                BatteryEntity.setmTemperature(temperature);
                BatteryEntity.setmBatteryType(str.length());
                BatteryEntity.setMsg(str);

                LogHelper.i("test", "voltage==" + voltage + "==current==" + current + "==soc==" +
                        soc + "==capacity==" + capacity + "==cycles==" + cycles + "==status==" + status +
                        "==temperature==" + temperature + "==str.length()==" + str.length());
            }
        }

        return BoolSucc;
    }

    /**
     * Cell count follows the text length (66 gives 4, 88 gives 8, 121 gives 16); null or any other
     * length yields an empty list.
     */
    public static List<BatteryInfoEntity> getBatteryInfo(String str) {
        List<BatteryInfoEntity> data = new ArrayList<>();
        if(str != null) {
            byte RevBuf[] = str.getBytes();
            int Voltages[];
            if(str.length() == 66){
                Voltages = new int[4];
                for(int j = 0; j < 4; j++) {
                    // Cell j is two bytes, low byte first, at characters 44+4j to 47+4j. Example:
                    // E40C gives 0x0CE4 = 3300 mV. In this 4-cell branch a 0 mV cell is still
                    // listed, while the other branches drop it.
                    Voltages[j] = Asciitochar(RevBuf[j * 4 + 46], RevBuf[j * 4 + 47]);
                    Voltages[j] <<= 8;
                    Voltages[j] += Asciitochar(RevBuf[j * 4 + 44], RevBuf[j * 4 + 45]);

                    BatteryInfoEntity batteryBean = new BatteryInfoEntity();
                    batteryBean.name = BleApplication.context.getString(R.string.cell) + (j + 1);
                    batteryBean.mv = Integer.toString(Voltages[j]) + "mV";
                    batteryBean.progressbar = Voltages[j];
                    if(Voltages[j] < 0)continue;
                    data.add(batteryBean);
                }
            } else if(str.length() == 88){
                Voltages = new int[8];
                for(int j = 0; j < 8; j++) {
                    Voltages[j] = Asciitochar(RevBuf[j * 4 + 46], RevBuf[j * 4 + 47]);
                    Voltages[j] <<= 8;
                    Voltages[j] += Asciitochar(RevBuf[j * 4 + 44], RevBuf[j * 4 + 45]);

                    BatteryInfoEntity batteryBean = new BatteryInfoEntity();
                    batteryBean.name = BleApplication.context.getString(R.string.cell) + (j + 1);
                    batteryBean.mv = Integer.toString(Voltages[j]) + "mV";
                    batteryBean.progressbar = Voltages[j];
                    if(Voltages[j] <= 0)continue;
                    data.add(batteryBean);
                }
            } else if(str.length() == 121){
                Voltages = new int[16];
                for(int j = 0; j < 16; j++) {
                    Voltages[j] = Asciitochar(RevBuf[j * 4 + 46], RevBuf[j * 4 + 47]);
                    Voltages[j] <<= 8;
                    Voltages[j] += Asciitochar(RevBuf[j * 4 + 44], RevBuf[j * 4 + 45]);

                    BatteryInfoEntity batteryBean = new BatteryInfoEntity();
                    batteryBean.name = BleApplication.context.getString(R.string.cell) + (j + 1);
                    batteryBean.mv = Integer.toString(Voltages[j]) + "mV";
                    batteryBean.progressbar = Voltages[j];
                    if(Voltages[j] <= 0)continue;
                    data.add(batteryBean);
                }
            }
        }
        return data;
    }
}
