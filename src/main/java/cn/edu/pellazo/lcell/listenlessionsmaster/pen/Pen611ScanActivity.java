/*
 * Lists nearby BLE devices reported by BLEScanManager, lets the user pick one, and opens the pen
 * drawing screen for it. Scan results are posted to the UI thread and added to the list adapter,
 * and a list tap stores the chosen device in mSelectDevice. Scanning restarts with an emptied list
 * on resume and on the Scan button, and stops on pause and before leaving. Bluetooth is switched
 * on if it was off, and onDestroy switches it off again unless it was already on or a pen was
 * handed over.
 */
package cn.edu.pellazo.lcell.listenlessionsmaster.pen;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.edu.pellazo.lcell.listenlessionsmaster.PenDrawActivity;
import cn.edu.pellazo.lcell.listenlessionsmaster.R;
import cn.edu.pellazo.lcell.listenlessionsmaster.pen.adapter.BLEDeviceItemAdapter;
import cn.edu.pellazo.lcell.listenlessionsmaster.util.ApplicationUtil;

import com.minobex.digitalpen.common.LogUtil;
import com.minobex.digitalpen.scan.BLEScanManager;
import com.minobex.digitalpen.scan.OnBLEScanListener;

/**
 * A Scan Activity to find pen model 611
 *
 */
public class Pen611ScanActivity extends Activity {

    public final static String TAG = Pen611ScanActivity.class.getSimpleName();

    Context mContext = null;
    TextView mTextView = null;
    ListView mBLEDevList = null;
    BLEDeviceItemAdapter mBLEDevAdapter = null;
    BLEScanManager mBleScanManager = null;
    /**
     * Set by a list tap and cleared by the Scan button; the streaming button does nothing while
     * this is null.
     */
    BluetoothDevice mSelectDevice = null;

    Button mScanStartBtn = null;
    Button mScanStopBtn = null;
    Button mStreamingBtn = null; // starts the pen drawing activity

    TextView mSelDevNameTxt = null;
    TextView mSelDevAddrTxt = null;

    /**
     * True when Bluetooth was already on at start or a pen was handed to the draw screen;
     * onDestroy disables the adapter only when this is false.
     */
    private boolean mBluetoothEnable;
    private BluetoothAdapter mBluetoothAdapter;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pen_scan);

        ApplicationUtil.getInstance().addActivity(this);

        mContext = this;

        mHandler = new Handler();

        mTextView = (TextView) findViewById(R.id.tv_devlist);
        mBLEDevList = (ListView) findViewById(R.id.FoundDeviceList);
        mSelectDevice = null;
        mBLEDevAdapter = new BLEDeviceItemAdapter(this,
                R.layout.devicelist_item);

        mBLEDevList.setAdapter(mBLEDevAdapter);
        mBLEDevList.setOnItemClickListener(onDeviceClick);

        // Only builds the manager with the scan callback; scanning first starts in onResume.
        mBleScanManager = new BLEScanManager(this, mOnBLEScanListener);

        // Runs before the buttons and labels are bound, so a failed adapter check finishes the
        // activity early.
        initBluetoothAdapter();
        initButton();
        initTextView();
    }

    void initTextView() {
        mSelDevNameTxt = (TextView) findViewById(R.id.tv_selDevName);
        mSelDevAddrTxt = (TextView) findViewById(R.id.tv_selDevAddr);
    }

    void initButton() {
        mScanStartBtn = (Button) findViewById(R.id.btn_scan);
        mScanStartBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                reStartBLEScan();
                // Cleared because the restart empties the list, so the old choice is no longer
                // shown.
                mSelectDevice = null;
            }
        });

        mScanStopBtn = (Button) findViewById(R.id.btn_cancel);
        mScanStopBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stopBLEScan();
            }
        });

        mStreamingBtn = (Button) findViewById(R.id.btn_streaming);
        mStreamingBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A device passes if its address contains the "B4:39:34:" prefix or its name
                // contains "PG MODEM"; any other selection, or none, leaves the click without
                // effect.
                if (mSelectDevice != null
                        && (mSelectDevice.getAddress().contains("B4:39:34:") || mSelectDevice
                        .getName().contains("PG MODEM"))) {
                    LogUtil.d("Found Name : " + mSelectDevice.getName()
                            + "Found Addr : " + mSelectDevice.getAddress());

                    // Name and address are kept in ApplicationUtil and also sent as intent extras.
                    ApplicationUtil.getInstance().setPenName(
                            mSelectDevice.getName());
                    ApplicationUtil.getInstance().setPenAddress(
                            mSelectDevice.getAddress());

                    startActivity(PenDrawActivity.class,
                            mSelectDevice.getName(), mSelectDevice.getAddress());
                }
            }
        });
    }

    String getStoredBTInformation() {
        return "";
    }

    void initBluetoothAdapter() {
        if (!getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "BLE Not Supported", Toast.LENGTH_SHORT)
                    .show();
            finish();
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // A null adapter means the device has no Bluetooth; the early return keeps isEnabled from
        // being called on null.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "BLE Not Supported", Toast.LENGTH_SHORT)
                    .show();
            Log.d("bluetooth", "not supported");
            finish();
            return;
        }
        // When Bluetooth is off it is asked to turn on, and mBluetoothEnable is left false so
        // onDestroy turns it off again.
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
            mBluetoothEnable = false;
            mBluetoothAdapter.enable();
            Log.d("bluetooth", "enable is false");
        } else {
            mBluetoothEnable = true;
            Log.d("bluetooth", "enable is true");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1 starts a scan; the request code is not checked and other result codes
        // do nothing.
        switch (resultCode) {
            case 1:
                startBLEScan();
                break;
        }
    }

    private AdapterView.OnItemClickListener onDeviceClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // The position indexes the adapter's current list, which rescans empty and refill.
            BluetoothDevice device = mBLEDevAdapter.getItem(position);

            mSelectDevice = device;

            mSelDevNameTxt.setText("Device Name : "
                    + mSelectDevice.getName());
            mSelDevAddrTxt.setText("Device Addr : "
                    + mSelectDevice.getAddress());
        }
    };

    /**
     * Reuses the intent that started this screen, so its extras travel on; crMode is written back
     * with 0 when it was absent.
     */
    public void startActivity(Class<?> cls, String name, String address) {
        stopBLEScan();
        Intent intent = getIntent();
        intent.setClass(this, cls);

        intent.putExtra("name", name);
        intent.putExtra("address", address);

        intent.putExtra("crMode", getIntent().getIntExtra("crMode", 0));
        startActivity(intent);
        // The list is emptied after the launch so no stale devices remain if the screen is shown
        // again.
        mBLEDevAdapter.clear();

        // Scanning stops before the switch, and finish() takes this screen off the back stack, so
        // Back from the draw screen does not return here. Bluetooth is left on for the draw screen.
        mBluetoothEnable = true;
        finish();
    }

    OnBLEScanListener mOnBLEScanListener = new OnBLEScanListener() {

        @Override
        public void onDeviceFound(final BluetoothDevice dev) {
            // Adapter changes are posted to the UI thread because the adapter backs the ListView.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtil.d("Found BLE Address : " + dev.getAddress()
                            + ", BLE Name : " + dev.getName());
                    // Devices without a name never appear in the list.
                    if (null != dev.getName()) {
                        mBLEDevAdapter.addItem(dev);
                    }
                }
            });

        }
    };

    void startBLEScan() {

        mBleScanManager.start();

    }

    /**
     * Stops, empties the list, blocks the calling thread for 200 ms, then starts again; used by
     * onResume and the Scan button.
     */
    void reStartBLEScan() {
        mBleScanManager.stop();

        mBLEDevAdapter.clear();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mBleScanManager.start();

    }

    /**
     * Same stop, clear and 200 ms pause as a restart but without starting; called from onPause and
     * before opening the draw screen.
     */
    void stopBLEScan() {
        mBleScanManager.stop();
        mBLEDevAdapter.clear();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {

        stopBLEScan();
        super.onPause();
    }

    @Override
    protected void onResume() {

        mTextView.setVisibility(View.VISIBLE);

        reStartBLEScan();
        super.onResume();

    }

    @Override
    public void onBackPressed() {

        // The scan manager's Destory is called only on Back, not in onDestroy.
        mBleScanManager.Destory();

        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!mBluetoothEnable && mBluetoothAdapter != null)
            mBluetoothAdapter.disable();

    }

}
