/*
 * Shows the connected battery's data on four ViewPager pages, with tab icons and a sliding
 * indicator under the tab labels. The BatteryEntity from the intent is the shared data.
 * SmartPowerUtil parses each BLE notification against it, and when that reports true the visible
 * fragment is refreshed; a fragment is also refreshed when its page is selected. Icon taps, swipes
 * and the indicator are kept in line through setCurrentTab and label screen positions measured
 * after layout. Back disconnects BLE, and a service-discovery status of 4 reconnects to the same
 * device.
 */
package com.ralralor.battery.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralralor.battery.R;
import com.ralralor.battery.adapter.MyFragmentPagerAdapter;
import com.ralralor.battery.constant.Constant;
import com.ralralor.battery.entity.BatteryEntity;
import com.ralralor.battery.fragment.BaseFragment;
import com.ralralor.battery.fragment.BasicInfoFragment;
import com.ralralor.battery.fragment.BuyFragment;
import com.ralralor.battery.fragment.EventsFragment;
import com.ralralor.battery.fragment.UTCFragment;
import com.ralralor.battery.utils.BaseUtil;
import com.ralralor.battery.utils.LogHelper;
import com.ralralor.battery.utils.SmartPowerUtil;

import java.util.ArrayList;
import java.util.List;

import smartpower.topband.lib_ble.BLEManager;

public class MainActivity extends BaseActivity implements View.OnClickListener {
    private ImageView ivBattery, ivCharge, ivPara, ivBuy;
    private TextView tvBasic, tvParra, tvCharge, tvBuy;
    private View iv_bottom;
    private TextView text_version;
    private ViewPager viewpage;
    private List<Fragment> mFragments;
    /**
     * Screen coordinates of the four tab labels, filled by the delayed runnable in onCreate; they
     * stay zero until it runs.
     */
    private int location1[] = new int[2];
    private int location2[] = new int[2];
    private int location3[] = new int[2];
    private int location4[] = new int[2];
    /**
     * Signed gap from the second label's x to the first's. It is negative when labels run left to
     * right, so subtracting it moves the indicator right.
     */
    private int pading;
    /**
     * Extra key shared with BleListActivity, which puts the tapped BatteryEntity under it.
     */
    public static final String DATA = "device";
    private BatteryEntity batteryEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initUi();
        initListener();
        initData();
        // Positions are read 50 ms later because views have not been laid out during onCreate;
        // swipes before then use zero positions. The indicator is sized to a quarter of the window
        // width, one slot per tab.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                tvBasic.getLocationOnScreen(location1);
                tvParra.getLocationOnScreen(location2);
                tvCharge.getLocationOnScreen(location3);
                tvBuy.getLocationOnScreen(location4);

                iv_bottom.setX(location1[0]);
                iv_bottom.getLayoutParams().width = BaseUtil.getWindowMetrics(MainActivity.this).widthPixels / 4;
                // The gap is taken from the first two labels only, so moves between any pair of
                // pages assume equal spacing. For example, labels at x 0 and 270 give pading -270.
                pading = location1[0] - location2[0];
            }
        }, 50);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back disconnects the BLE link before the default handling closes this screen.
            BLEManager.getInstance().disConnect();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initUi() {
        TextView textVersion = findViewById(R.id.text_version);
        textVersion.setText(getString(R.string.version) + BaseUtil.getVersionName(this));
        tvBasic = findViewById(R.id.tv_basic);
        tvParra = findViewById(R.id.tv_parra);
        tvCharge = findViewById(R.id.tv_charge);
        tvBuy = findViewById(R.id.tv_buy);
        ivBattery = findViewById(R.id.iv_battery);
        ivPara = findViewById(R.id.iv_para);
        ivCharge = findViewById(R.id.iv_charge);
        ivBuy = findViewById(R.id.iv_buy);
        iv_bottom = findViewById(R.id.iv_bottom);
        viewpage = findViewById(R.id.viewpage);
    }

    private void initData() {
        // The entity must have been put under DATA as a Parcelable. It is the object every
        // fragment receives and every notification is parsed against.
        batteryEntity = getIntent().getParcelableExtra(DATA);
        mFragments = new ArrayList<>();

        // The page order is fixed as 0 basic info, 1 UTC, 2 events, 3 buy; onClick and
        // setCurrentTab use the same indexes.
        mFragments.add(new BasicInfoFragment());
        mFragments.add(new UTCFragment());
        mFragments.add(new EventsFragment());
        mFragments.add(new BuyFragment());

        // A limit of 4 with four pages keeps every page's fragment alive while swiping.
        viewpage.setOffscreenPageLimit(4);
        // This is called before the adapter is set; it only changes icons and labels, not the
        // pager.
        setCurrentTab(0);
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragments);
        viewpage.setAdapter(adapter);
    }

    private void initListener() {
        ivBattery.setOnClickListener(this);
        ivCharge.setOnClickListener(this);
        ivPara.setOnClickListener(this);
        ivBuy.setOnClickListener(this);

        viewpage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator follows the finger: X is the current page's label x minus pading
                // times the scroll fraction. With labels at 0 and 270 (pading -270), position 0 at
                // offset 0.5 gives 0 + 135 = 135, halfway to the second label.
                float X = 0;
                switch (position) {
                    case 0:
                        X = location1[0] - pading * positionOffset;
                        break;
                    case 1:
                        X = location2[0] - pading * positionOffset;
                        break;
                    case 2:
                        X = location3[0] - pading * positionOffset;
                        break;
                    case 3:
                        X = location4[0] - pading * positionOffset;
                        break;
                    default:
                        X = location1[0];
                        break;
                }
                iv_bottom.setX(X);
            }

            @Override
            public void onPageSelected(int position) {
                // On selection the fragment at getCurrentItem is handed the current entity, in
                // addition to the refreshes from onNotification.
                BaseFragment b = (BaseFragment) mFragments.get(viewpage.getCurrentItem());
                b.activityNotifyDataChange(batteryEntity);
                setCurrentTab(position);
                float X = 0;
                switch (position) {
                    case 0:
                        X = location1[0];
                        break;
                    case 1:
                        X = location2[0];
                        break;
                    case 2:
                        X = location3[0];
                        break;
                    case 3:
                        X = location4[0];
                        break;
                    default:
                        X = location1[0];
                        break;
                }
                iv_bottom.setX(X);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The icon-to-page mapping does not follow the field order: ivCharge opens page 2 and
        // ivPara opens page 1. setCurrentTab is called here too, because selecting the page that
        // is already current does not trigger onPageSelected.
        if (v == ivBattery) {
            viewpage.setCurrentItem(0);
            setCurrentTab(0);
        } else if (v == ivCharge) {
            viewpage.setCurrentItem(2);
            setCurrentTab(2);
        } else if (v == ivPara) {
            viewpage.setCurrentItem(1);
            setCurrentTab(1);
        } else if (v == ivBuy) {
            viewpage.setCurrentItem(3);
            setCurrentTab(3);
        }
    }

    /**
     * All four icon backgrounds are reset to the same color, then only the label for posi is
     * shown. An index outside 0 to 3 leaves every label as it was.
     */
    private void setCurrentTab(int posi) {
        ivBattery.setBackgroundResource(R.color.c_8d8d8d);
        ivCharge.setBackgroundResource(R.color.c_8d8d8d);
        ivPara.setBackgroundResource(R.color.c_8d8d8d);
        ivBuy.setBackgroundResource(R.color.c_8d8d8d);
        switch (posi) {
            case 0:
                tvBasic.setVisibility(View.VISIBLE);
                tvParra.setVisibility(View.INVISIBLE);
                tvCharge.setVisibility(View.INVISIBLE);
                tvBuy.setVisibility(View.INVISIBLE);
                break;
            case 1:
                tvBasic.setVisibility(View.INVISIBLE);
                tvParra.setVisibility(View.VISIBLE);
                tvCharge.setVisibility(View.INVISIBLE);
                tvBuy.setVisibility(View.INVISIBLE);
                break;
            case 2:
                tvBasic.setVisibility(View.INVISIBLE);
                tvParra.setVisibility(View.INVISIBLE);
                tvCharge.setVisibility(View.VISIBLE);
                tvBuy.setVisibility(View.INVISIBLE);
                break;
            case 3:
                tvBasic.setVisibility(View.INVISIBLE);
                tvParra.setVisibility(View.INVISIBLE);
                tvCharge.setVisibility(View.INVISIBLE);
                tvBuy.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onWrite(String hex, int status) {
        super.onWrite(hex, status);
        LogHelper.i("test", "onWrite==" + hex);
    }

    @Override
    public void onRead(byte[] data) {
        super.onRead(data);
    }

    @Override
    public void onNotification(byte[] data) {
        super.onNotification(data);
        // broadcastUpdate turns the raw bytes into the input handleMessage takes along with the
        // shared entity. Only when it returns true is the visible fragment refreshed; other pages
        // catch up in onPageSelected.
        if (SmartPowerUtil.handleMessage(SmartPowerUtil.broadcastUpdate(data), batteryEntity)) {
            BaseFragment b = (BaseFragment) mFragments.get(viewpage.getCurrentItem());
            b.activityNotifyDataChange(batteryEntity);
        }
    }

    @Override
    public void onServicesDiscovered(int status) {
        super.onServicesDiscovered(status);
        // For status 3, super already enables notifications. Status 4 reconnects to the device
        // from the intent, which needs batteryEntity to be non-null.
        if (status == 3) {
            BLEManager.getInstance().setCharacteristicNotification(BLEManager.getInstance().getGattCharacteristic(Constant.UUID_SERVICE, Constant.UUID_NOTIFY), true);
        } else if (status == 4) {
            BLEManager.getInstance().connect(true, batteryEntity.getBluetoothDevice());
        }
    }

    @Override
    public void onConnectedChanged(int connected) {
        super.onConnectedChanged(connected);
    }
}
