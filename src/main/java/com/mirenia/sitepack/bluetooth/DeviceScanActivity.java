/*
 * Lists Bluetooth LE devices as scan results arrive and hands the picked address back to the
 * caller. onCreate builds the list and then starts a scan with scanCallback. Each new address is
 * appended to deviceArray, which DeviceAdapter reads by position. The scan is stopped on a tap
 * before finishing and again in onDestroy. The titles and the unknown-name label follow
 * MainActivity's typeLanguage.
 */
package com.mirenia.sitepack.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mirenia.sitepack.MainActivity;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.root.RootActivity;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.FontUtil;

import java.util.ArrayList;

/**
 * Scans for Bluetooth LE devices and lists name and address. A tap returns RESULT_OK with the
 * extras "address" (the device's address) and "type" (the incoming "type" extra, null if none).
 */
public class DeviceScanActivity extends RootActivity {

	TextView tvTitle;
	ListView list;
	DeviceAdapter adapter;
	/**
	 * Grows only, in order of first sighting; list positions index straight into it.
	 */
	ArrayList<BluetoothDevice> deviceArray = new ArrayList<BluetoothDevice>();

	BluetoothLeScanner scanner;
	/**
	 * True only between a started scan and the first stopScan. This means stopScan never touches a
	 * null scanner and never stops the same scan twice.
	 */
	boolean scanning = false;
	String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_scan);

		// Not read here; it is only echoed back unchanged in the result.
		type = getIntent().getStringExtra("type");

		tvTitle = (TextView) findViewById(R.id.tv_title);
		// Any language other than "korea" or "english" keeps the layout's own title.
		if (MainActivity.getInstance().typeLanguage.equals("korea")) {
			tvTitle.setText("측정기 선택");
		} else if (MainActivity.getInstance().typeLanguage.equals("english")) {
			tvTitle.setText("Select Meter");
		}

		adapter = new DeviceAdapter();
		list = (ListView) findViewById(R.id.listview);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stopping here clears scanning, so the stopScan in onDestroy that follows finish
				// does nothing.
				stopScan();

				// The tapped position matches deviceArray because the adapter shows that same list
				// in the same order.
				BluetoothDevice device = deviceArray.get(position);
				CustomLog.d("select device => " + device.getAddress());

				Intent intent = new Intent();
				intent.putExtra("address", device.getAddress());
				intent.putExtra("type", type);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		// Null while Bluetooth is off; the list then stays empty.
		scanner = bluetoothAdapter.getBluetoothLeScanner();
		if (scanner != null) {
			// No filters or settings are given, so every advertising device nearby is reported,
			// not only meters.
			scanner.startScan(scanCallback);
			scanning = true;
		}
	}

	@Override
	protected void onDestroy() {
		stopScan();
		super.onDestroy();
	}

	void stopScan() {
		if (scanning) {
			scanning = false;
			scanner.stopScan(scanCallback);
		}
	}

	/**
	 * Delivered on the main thread; each device is listed once.
	 */
	ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			BluetoothDevice device = result.getDevice();
			// Matches by address string rather than by object. For example, with three devices
			// listed, a repeat of the second returns after two comparisons.
			for (BluetoothDevice listed : deviceArray) {
				if (listed.getAddress().equals(device.getAddress())) {
					return;
				}
			}
			deviceArray.add(device);
			// The callback runs on the main thread, so the adapter can be notified directly.
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onScanFailed(int errorCode) {
			CustomLog.e("scan failed => " + errorCode);
		}
	};

	class DeviceAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return deviceArray.size();
		}

		@Override
		public Object getItem(int position) {
			return deviceArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = LayoutInflater.from(DeviceScanActivity.this).inflate(R.layout.item_device_scan, parent, false);
			}

			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			TextView tvAddress = (TextView) view.findViewById(R.id.tv_address);
			// The typeface is looked up again on every bind, including for recycled rows.
			tvName.setTypeface(FontUtil.getInstance().getNanumGothNormal(DeviceScanActivity.this));
			tvAddress.setTypeface(FontUtil.getInstance().getNanumGothNormal(DeviceScanActivity.this));

			BluetoothDevice device = deviceArray.get(position);
			String name = device.getName();
			// Devices that advertise no name are shown under a fallback label. Unlike the title,
			// every language other than "english" gets the Korean label.
			if (name == null || name.equals("")) {
				if (MainActivity.getInstance().typeLanguage.equals("english")) {
					name = "Unknown device";
				} else {
					name = "알 수 없는 기기";
				}
			}
			tvName.setText(name);
			tvAddress.setText(device.getAddress());

			return view;
		}
	}
}
