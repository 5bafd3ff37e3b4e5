/*
 * Lets the user pick a location on a map and returns its address and coordinates to the caller.
 * The map starts at the "lat"/"lng" extras, and the user can choose a spot in three ways. Tapping
 * the map reverse-geocodes the point in AddressAsyncTask. The search button forward-geocodes the
 * typed text in LatLngAsyncTask. Picking an autocomplete suggestion reads coordinates that the
 * adapter's filter pass stored at the same index. Every path writes the shared strAddress, lat,
 * lng and position fields, and LocationHelper.callAddress selects the device Geocoder ("sdk") or
 * the web geocoding API; Save returns the values with RESULT_OK only when strAddress is non-empty.
 */
package com.mirenia.sitepack;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mirenia.sitepack.root.RootFragmentActivity;
import com.mirenia.sitepack.util.CustomLog;
import com.mirenia.sitepack.util.LocationHelper;
import com.mirenia.sitepack.util.UseUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputAddressActivity extends RootFragmentActivity{

	/**
	 * Stays null when the map fragment returns no map; the item-click and search-result paths
	 * check for that before drawing.
	 */
	GoogleMap googleMap;
	/**
	 * Marker location, rebuilt from lat and lng by each selection path before the marker is drawn.
	 */
	LatLng position;

	TextView tvTitle;
	LinearLayout layoutBody;
	RelativeLayout layoutPg;

	Button btnSave;
	ImageView imgLeft, imgRight, btnSearch;

	/**
	 * Chosen address text; an empty string means nothing is chosen, and Save then refuses to
	 * return.
	 */
	String strAddress 	= "";
	double lat = 0;
	double lng = 0;
	AutoCompleteTextView etSearch;

	/**
	 * The web API "results" array from the last published filter pass; item clicks index into it
	 * when callAddress is not "sdk".
	 */
	JSONArray jsonAddress 	= null;

	/**
	 * Device-geocoder coordinates from the last published filter pass, aligned by index with the
	 * suggestion list.
	 */
	ArrayList<Double> latArray = new ArrayList<Double>();
	ArrayList<Double> lngArray = new ArrayList<Double>();

	/**
	 * Shared by both async tasks, created once on first use and reused after that.
	 */
	ProgressDialog dialog;
	/**
	 * Written by LatLngAsyncTask's worker thread and read in its onPostExecute.
	 */
	String[] result = null;

	Toast toast;
	/**
	 * Set on the worker thread when there is no network, then shown as a toast and reset in
	 * onPostExecute.
	 */
	boolean checkNetwork = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_input_address);

		Intent intent = getIntent();

		// A missing extra defaults to 0, so without extras the marker starts at (0, 0).
		lat = intent.getDoubleExtra("lat", 0);
		lng = intent.getDoubleExtra("lng", 0);
		position = new LatLng(lat, lng);

		init();
	}

	void init(){

		layoutBody = (LinearLayout)findViewById(R.id.layout_body);
		layoutPg = (RelativeLayout)findViewById(R.id.layout_pg);
		// The progress overlay shows at once; after 300 ms it fades out while the body fades in.
		layoutPg.setVisibility(View.VISIBLE);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				layoutPg.startAnimation(AnimationUtils.loadAnimation(InputAddressActivity.this, android.R.anim.fade_out));
				layoutBody.startAnimation(AnimationUtils.loadAnimation(InputAddressActivity.this, android.R.anim.fade_in));
				layoutPg.setVisibility(View.GONE);
			}
		}, 300);

		tvTitle = (TextView)findViewById(R.id.tv_title);
		etSearch = (AutoCompleteTextView)findViewById(R.id.et_address);
		etSearch.setAdapter(new PlacesAutoCompleteAdapter(this, R.layout.item_search));
		etSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// autocomplete may switch callAddress to "sdk" during a pass, and that pass
					// then fills latArray/lngArray, so testing the current value reads the source
					// that was actually filled.
					if (LocationHelper.callAddress.equals("sdk")) {
						CustomLog.d("android sdk");
						lat = latArray.get(position);
						lng = lngArray.get(position);
					}else {
						CustomLog.d("google api");
						lat = jsonAddress.getJSONObject(position).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
						lng = jsonAddress.getJSONObject(position).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
					}

					// The field now holds the picked suggestion text, which becomes the address to
					// save.
					strAddress = etSearch.getText().toString();
					InputAddressActivity.this.position = new LatLng(lat, lng);
					if (googleMap != null) {
						googleMap.clear();

						addMarker(InputAddressActivity.this.position);
						setAnimate(InputAddressActivity.this.position);
					}
					// Hides the keyboard so the map is visible after a pick.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
					CustomLog.d("position => " + position);
					CustomLog.d("strAddress => " + strAddress);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		imgLeft = (ImageView)findViewById(R.id.img_back);
		// The left icon is hidden; the right icon finishes without setResult, so the caller gets
		// RESULT_CANCELED.
		imgLeft.setVisibility(View.INVISIBLE);
		imgRight = (ImageView)findViewById(R.id.img_setting);
		imgRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		if(googleMap == null){
			// When getMap returns null, all map setup below is skipped.
			googleMap = ((SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if(googleMap != null){
				UiSettings setting = googleMap.getUiSettings();
				setting.setScrollGesturesEnabled(true);
				setting.setZoomControlsEnabled(true);
				setting.setZoomGesturesEnabled(true);
				setting.setMyLocationButtonEnabled(true);

				googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

					@Override
					public void onMapLoaded() {

					}
				});

				googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

					@Override
					public void onMapClick(LatLng point) {
						// Removes the old marker and stores the tapped point; AddressAsyncTask
						// then fills strAddress and draws the new marker.
						googleMap.clear();
						lat = point.latitude;
						lng = point.longitude;
						position = new LatLng(lat, lng);

						AddressAsyncTask mTask = new AddressAsyncTask();
						mTask.execute();
					}
				});
				// The first marker goes at the position from the extras, zoomed to level 15.
				addMarker(position);
				setAnimateZoom(position);
			}
		}

		btnSave = (Button)findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blocks Save until some path has filled strAddress.
				if(strAddress.equals("")){
					toast = Toast.makeText(InputAddressActivity.this, "주소를 선택해 주세요.", Toast.LENGTH_SHORT);
					toast.show();
				}else{
					Intent intent = new Intent();
					intent.putExtra("address", strAddress);
					intent.putExtra("lat", lat);
					intent.putExtra("lng", lng);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		btnSearch = (ImageView)findViewById(R.id.img_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The typed text is stored first because LatLngAsyncTask uses strAddress as its
				// query.
				strAddress = etSearch.getText().toString();
				if(strAddress.equals("")){
					toast = Toast.makeText(InputAddressActivity.this, "주소를 입력해 주세요.", Toast.LENGTH_SHORT);
					toast.show();
				}else{
					LatLngAsyncTask mTask = new LatLngAsyncTask();
					mTask.execute();
				}
			}
		});
		// Only "korea" and "english" change the title and button text; any other value keeps the
		// layout's text.
		if(MainActivity.getInstance().typeLanguage.equals("korea")){
			tvTitle.setText("위치입력");
			btnSave.setText("저장");
		}else if(MainActivity.getInstance().typeLanguage.equals("english")){
			tvTitle.setText("Select Location");
			btnSave.setText("Update");
		}
	}

	void addMarker(LatLng point){
		googleMap.addMarker(new MarkerOptions().position(point));
	}
	void setAnimateZoom(LatLng point){
		googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
	}
	/**
	 * Pans without changing zoom, unlike setAnimateZoom, which also sets zoom 15.
	 */
	void setAnimate(LatLng point){
		googleMap.animateCamera(CameraUpdateFactory.newLatLng(point));
	}
	/**
	 * Jumps straight to the point at zoom 15 without animation.
	 */
	void setMove(LatLng point){
		googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 15));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Later lookups test only for "sdk", so clearing the shared selector sends them to the web
		// API branch again.
		LocationHelper.callAddress = "";
	}

	/**
	 * Turns the lat/lng stored by a map tap into strAddress on a worker thread.
	 */
	class AddressAsyncTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Offline, the address is blanked and the flag set, so the tap leaves nothing to save.
			if(UseUtil.getStatusNetwork(InputAddressActivity.this)){
				CustomLog.d("callType => " + LocationHelper.callAddress);
				if (LocationHelper.callAddress.equals("sdk")) {
					CustomLog.d("android sdk");
					// Coordinates go in as text, for example 37.5 becomes "37.5".
					strAddress = LocationHelper.getSdkLocation(String.valueOf(lat), String.valueOf(lng), InputAddressActivity.this);
				} else {
					CustomLog.d("google api");
					strAddress = LocationHelper.getLocationInfo(String.valueOf(lat), String.valueOf(lng), InputAddressActivity.this);
				}
			}else{
				strAddress = "";
				checkNetwork = true;
			}

			return null;
		}
		@Override
		protected void onPreExecute() {
			if(dialog==null){

				dialog = new ProgressDialog(InputAddressActivity.this);
				dialog.setMessage("잠시만 기다려 주세요.");
				dialog.setCancelable(false);
			}

			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			if(checkNetwork){
				checkNetwork = false;
				Toast.makeText(InputAddressActivity.this, "네트워크 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
			}
			// position was set in onMapClick before execute, so the marker lands on the tapped
			// point even when no address was found.
			addMarker(position);
			setAnimate(position);
			etSearch.setText(strAddress);

			dialog.dismiss();
			super.onPostExecute(result);
		}

	}

	/**
	 * Looks up the coordinates for the text in strAddress on a worker thread and moves the marker
	 * there.
	 */
	class LatLngAsyncTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			if(dialog==null){
				dialog = new ProgressDialog(InputAddressActivity.this);
				dialog.setMessage("잠시만 기다려 주세요.");
				dialog.setCancelable(false);
			}

			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(UseUtil.getStatusNetwork(InputAddressActivity.this)){
				CustomLog.d("callType => " + LocationHelper.callAddress);
				if (LocationHelper.callAddress.equals("sdk")) {
					CustomLog.d("android sdk");
					// Either branch gives an array of address, latitude and longitude strings,
					// which onPostExecute parses.
					result = LocationHelper.getSdkAddressInfo(strAddress,InputAddressActivity.this);
				}else{
					CustomLog.d("google api");
					result = LocationHelper.getAddressInfo(strAddress, InputAddressActivity.this);
				}
			}else{
				checkNetwork = true;
				// With no network, the suggestion sources are emptied so a stale index cannot be
				// picked, and an earlier search's result is not applied again.
				result = null;
				jsonAddress = null;
				latArray.clear();
				lngArray.clear();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The result array holds the address, latitude and longitude at indexes 0, 1 and 2.
			// When it is null, the previous lat/lng are kept and the marker is redrawn at the old
			// spot, but the unresolved typed text is dropped so Save asks for an address.
			if (InputAddressActivity.this.result != null) {
				strAddress = InputAddressActivity.this.result[0];
				lat = Double.parseDouble(InputAddressActivity.this.result[1]);
				lng = Double.parseDouble(InputAddressActivity.this.result[2]);
			} else {
				strAddress = "";
			}
			if(checkNetwork){
				checkNetwork = false;
				Toast.makeText(InputAddressActivity.this, "네트워크 연결을 확인하세요.", Toast.LENGTH_SHORT).show();
			}
			// Built from the new coordinates, or from the unchanged ones when the lookup gave
			// nothing.
			position = new LatLng(lat, lng);
			if (googleMap != null) {
				googleMap.clear();
			}

			// The dialog is dismissed before the map is redrawn.
			dialog.dismiss();
			if (googleMap != null) {
				addMarker(position);
				setAnimate(position);
			}
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

			super.onPostExecute(result);
		}

	}

	/**
	 * Suggestion adapter. Each filter pass builds its own list and coordinate sources, and
	 * publishResults hands them to resultList and the fields that item clicks read from.
	 */
	class PlacesAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
		/**
		 * Set only in publishResults; getCount and getItem read it.
		 */
		private ArrayList<String> resultList;

		/**
		 * Returns four items in a fixed order: suggestion strings, latitudes, longitudes and the
		 * web "results" array (null on the device path). publishResults reads them by these
		 * indexes.
		 */
		private Object[] autocomplete(String input) {

			ArrayList<String> address = new ArrayList<String>();
			// Both arrays are rebuilt on every lookup so that index i matches the i-th suggestion;
			// onItemClick relies on this alignment to find the picked place. They are this pass's
			// own, so the worker thread never changes the ones the UI thread reads.
			ArrayList<Double> latArray = new ArrayList<Double>();
			ArrayList<Double> lngArray = new ArrayList<Double>();
			JSONArray jsonAddress = null;
			CustomLog.d("callType => " + LocationHelper.callAddress);
			if (LocationHelper.callAddress.equals("sdk")) {
				CustomLog.d("android sdk");
				String addressName = "";
				Geocoder gc = new Geocoder(InputAddressActivity.this);

				try
				{
					// Asks the device geocoder for up to 100 matches to the typed text.
					List<Address> addrList = gc.getFromLocationName(input, 100);

					Iterator<Address> addrs = addrList.iterator();
					CustomLog.d("addrList size => " + addrList.size());
					if (addrList.size() != 0)
					{
						while (addrs.hasNext())
						{
							Address loc = addrs.next();
							addressName = loc.getAddressLine(0);
							// Removes a fixed country prefix from the first address line before it
							// is shown.
							addressName = addressName.replace("대한민국 ", "");
							address.add(addressName);
							double lat, lng;
							lat = loc.getLatitude();
							lng = loc.getLongitude();
							latArray.add(lat);
							lngArray.add(lng);
							CustomLog.d("addressName => " + addressName);
						}
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			} else {
				CustomLog.d("google api");

				// Spaces become %20, for example "a b" becomes "a%20b".
				String escapedInput = input.replace(" ", "%20");
				CustomLog.d("address => " + escapedInput);
				// The query is escaped with Uri.encode; the %20 copy in escapedInput is used only for the
				// geocoder fallback.
				HttpGet httpGet = new HttpGet("http://maps.google.co.kr/maps/api/geocode/json?address=" + Uri.encode(input) + "&sensor=false&kr");
				HttpClient client = new DefaultHttpClient();

				HttpResponse response;

				String jsonString = "";
				try {

					response = client.execute(httpGet);
					HttpEntity entity = response.getEntity();
					jsonString = EntityUtils.toString(entity, "UTF-8");

				} catch (ClientProtocolException e) {
				} catch (IOException e) {
				}

				JSONObject jsonObject;
				jsonObject = new JSONObject();
				try {
					jsonObject = new JSONObject(jsonString);
					// Read before the status check, so a reply without "results" goes straight to
					// the catch with no suggestions.
					jsonAddress = jsonObject.getJSONArray("results");
					CustomLog.d("jsonString => " + jsonString);

					// The web API gave no usable result: switch to the device geocoder from now on
					if (!jsonObject.getString("status").equals("OK")) {
						// The selector change is global, so later lookups, the search button and
						// the item clicks for this pass all take the device path.
						LocationHelper.callAddress = "sdk";
						latArray.clear();
						lngArray.clear();

						String addressName = "";
						// Restores the spaces, turning "a%20b" back into "a b".
						String plainInput = escapedInput.replace("%20", " ");
						Geocoder gc = new Geocoder(InputAddressActivity.this);

						try
						{
							List<Address> addrList = gc.getFromLocationName(plainInput, 100);

							Iterator<Address> addrs = addrList.iterator();
							CustomLog.d("addrList size => " + addrList.size());
							if (addrList.size() != 0)
							{
								while (addrs.hasNext())
								{
									Address loc = addrs.next();
									addressName = loc.getAddressLine(0);
									addressName = addressName.replace("대한민국 ", "");
									address.add(addressName);
									double lat, lng;
									lat = loc.getLatitude();
									lng = loc.getLongitude();
									latArray.add(lat);
									lngArray.add(lng);
									CustomLog.d("addressName => " + addressName);
								}
							}
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					} else {
						for (int i = 0; i < jsonAddress.length(); i++) {
							try {
								// Only the text is listed here; item clicks take the coordinates
								// from jsonAddress at the same index.
								String value = jsonAddress.getJSONObject(i).getString("formatted_address").replace("대한민국", "");
								address.add(value);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			}
			return new Object[]{address, latArray, lngArray, jsonAddress};
		}


		public PlacesAutoCompleteAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		@Override
		public int getCount() {
			return resultList.size();
		}

		@Override
		public String getItem(int index) {
			return resultList.get(index);
		}

		@Override
		public Filter getFilter() {
			Filter filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					// Only text longer than one character triggers a lookup; for "a" the results
					// stay empty with null values and count 0.
					if (constraint != null && constraint.toString().length() > 1) {
						Object[] found = autocomplete(constraint.toString());
						CustomLog.d("resultList => " +  ((ArrayList<?>) found[0]).size());
						CustomLog.d("constraint.toString() => " +  constraint.toString());
						filterResults.values = found;
						// The count is the number of suggestion strings, so zero matches
						// invalidates the dropdown below.
						filterResults.count = ((ArrayList<?>) found[0]).size();
					}
					return filterResults;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Runs on the UI thread, so the list and its coordinate sources change together
					// there.
					if (results != null && results.values != null) {
						Object[] found = (Object[]) results.values;
						resultList = (ArrayList<String>) found[0];
						latArray = (ArrayList<Double>) found[1];
						lngArray = (ArrayList<Double>) found[2];
						jsonAddress = (JSONArray) found[3];
					}
					// A count above zero refreshes the dropdown; otherwise the adapter is marked
					// invalid, which hides it.
					if (results != null && results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}
			};
			return filter;
		}
	}
}
