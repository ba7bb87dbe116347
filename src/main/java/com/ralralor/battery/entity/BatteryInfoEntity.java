package com.ralralor.battery.entity;

/**
 * Plain holder for one grid cell: a name, mv text and progress value.
 */
public class BatteryInfoEntity {
    public String name;
    public String mv;
    public int progressbar;
}
