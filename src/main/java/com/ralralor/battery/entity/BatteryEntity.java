/*
 * Holds one BLE battery's device, rssi and latest readings, and can be written to and read from a
 * Parcel. The setters for current, voltage, capacity, cycles, SOC and temperature shift the two
 * previous values down before storing the new one, which gives a three-deep history read through
 * the Old1 and Old2 getters. Status, battery type, message and the two status flags keep only
 * their latest value.
 */
package com.ralralor.battery.entity;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class BatteryEntity implements Parcelable {

    private BluetoothDevice bluetoothDevice;

    private int mCurrent = 0;
    private int mVoltage = 0;
    private int mCapacity = 0;
    private int mCycles = 0;
    private int mStatus = 0;
    private int mSoc = 0;
    private int mTemperature = 0;
    private int rssi = 0;

    /**
     * Each holds its reading's value from just before the latest setter call, starting at 0.
     */
    private int mCurrentOld1 = 0;
    private int mVoltageOld1 = 0;
    private int mCapacityOld1 = 0;
    private int mCyclesOld1 = 0;
    private int mSocOld1 = 0;
    private int mTemperatureOld1 = 0;

    /**
     * Each holds its reading's value from two setter calls back: calling setmSoc(80), then 79,
     * then 78 leaves mSoc 78, mSocOld1 79 and mSocOld2 80.
     */
    private int mCurrentOld2 = 0;
    private int mVoltageOld2 = 0;
    private int mCapacityOld2 = 0;
    private int mCyclesOld2 = 0;
    private int mSocOld2 = 0;
    private int mTemperatureOld2 = 0;

    /**
     * Both flags start at 1, not 0, and change only through their setters or a Parcel.
     */
    private int mGetInfoStatus = 1;

    private int mAfeStatus = 1;

    private int mBatteryType;
    /**
     * Raw message text; BasicInfoFragment passes it to SmartPowerUtil.getBatteryInfo to build its
     * info grid.
     */
    private String msg;

    /**
     * All readings start at 0 and the two status flags start at 1.
     */
    public BatteryEntity(BluetoothDevice bluetoothDevice, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.rssi = rssi;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    public int getmCurrent() {
        return mCurrent;
    }

    public void setmCurrent(int mCurrent) {
        // Old2 must take Old1 before Old1 takes the current value; in the other order both would
        // end up equal. Every call shifts, even when the new value equals the current one.
        mCurrentOld2 = mCurrentOld1;
        mCurrentOld1 = this.mCurrent;
        this.mCurrent = mCurrent;
    }

    public int getmVoltage() {
        return mVoltage;
    }

    public void setmVoltage(int mVoltage) {
        mVoltageOld2 = mVoltageOld1;
        mVoltageOld1 = this.mVoltage;
        this.mVoltage = mVoltage;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * Rebuilds entities through the Parcel constructor below.
     */
    public static final Creator<BatteryEntity> CREATOR = new Creator<BatteryEntity>() {
        @Override
        public BatteryEntity createFromParcel(Parcel source) {
            return new BatteryEntity(source);
        }

        @Override
        public BatteryEntity[] newArray(int size) {
            return new BatteryEntity[size];
        }
    };

    public int getmCapacity() {
        return mCapacity;
    }

    public void setmCapacity(int mCapacity) {
        mCapacityOld2 = mCapacityOld1;
        mCapacityOld1 = this.mCapacity;
        this.mCapacity = mCapacity;
    }

    public int getmCycles() {
        return mCycles;
    }

    public void setmCycles(int mCycles) {
        mCyclesOld2 = mCyclesOld1;
        mCyclesOld1 = this.mCycles;
        this.mCycles = mCycles;
    }

    public int getmStatus() {
        return mStatus;
    }

    /**
     * Status keeps no history; BasicInfoFragment reads its low eight bits as light flags.
     */
    public void setmStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public int getmSoc() {
        return mSoc;
    }

    public void setmSoc(int mSoc) {
        mSocOld2 = mSocOld1;
        mSocOld1 = this.mSoc;
        this.mSoc = mSoc;
    }

    public int getmTemperature() {
        return mTemperature;
    }

    public void setmTemperature(int mTemperature) {
        mTemperatureOld2 = mTemperatureOld1;
        mTemperatureOld1 = this.mTemperature;
        this.mTemperature = mTemperature;
    }

    public int getmBatteryType() {
        return mBatteryType;
    }

    public void setmBatteryType(int mBatteryType) {
        this.mBatteryType = mBatteryType;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getmGetInfoStatus() {
        return mGetInfoStatus;
    }

    public void setmGetInfoStatus(int mGetInfoStatus) {
        this.mGetInfoStatus = mGetInfoStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly, so a new
        // field goes at the same position in both. Only latest values are written; every Old1 and
        // Old2 field comes back as 0.
        dest.writeParcelable(bluetoothDevice,flags);
        dest.writeInt(mCurrent);
        dest.writeInt(mVoltage);
        dest.writeInt(mCapacity);
        dest.writeInt(mCycles);
        dest.writeInt(mStatus);
        dest.writeInt(mSoc);
        dest.writeInt(mTemperature);
        dest.writeInt(rssi);
        dest.writeInt(mBatteryType);
        dest.writeString(msg);
        dest.writeInt(mGetInfoStatus);
        dest.writeInt(mAfeStatus);
    }

    /**
     * Fields are read in the order writeToParcel wrote them, starting with the BluetoothDevice,
     * which is read with its own class loader.
     */
    protected BatteryEntity(Parcel in) {
        bluetoothDevice = in.readParcelable(BluetoothDevice.class.getClassLoader());
        mCurrent = in.readInt();
        mVoltage = in.readInt();
        mCapacity = in.readInt();
        mCycles = in.readInt();
        mStatus = in.readInt();
        mSoc = in.readInt();
        mTemperature = in.readInt();
        rssi = in.readInt();
        mBatteryType = in.readInt();
        msg = in.readString();
        mGetInfoStatus = in.readInt();
        mAfeStatus = in.readInt();
    }

    public int getmCapacityOld1() {
        return mCapacityOld1;
    }

    public int getmCapacityOld2() {
        return mCapacityOld2;
    }

    public int getmCurrentOld1() {
        return mCurrentOld1;
    }

    public int getmCurrentOld2() {
        return mCurrentOld2;
    }

    public int getmCyclesOld1() {
        return mCyclesOld1;
    }

    public int getmCyclesOld2() {
        return mCyclesOld2;
    }

    public int getmSocOld1() {
        return mSocOld1;
    }

    public int getmSocOld2() {
        return mSocOld2;
    }

    public int getmTemperatureOld1() {
        return mTemperatureOld1;
    }

    public int getmTemperatureOld2() {
        return mTemperatureOld2;
    }

    public int getmVoltageOld1() {
        return mVoltageOld1;
    }

    public int getmVoltageOld2() {
        return mVoltageOld2;
    }

    public int getmAfeStatus() {
        return mAfeStatus;
    }

    public void setmAfeStatus(int mAfeStatus) {
        this.mAfeStatus = mAfeStatus;
    }
}
