/*
 * Converts between coordinates and address text, either through Android's Geocoder directly or
 * through a JSON geocoding web request that falls back to Geocoder when the response status is not
 * "OK". The two combined methods record in the shared static callAddress whether the web service
 * ("api") or Geocoder ("sdk") produced the answer, so callers read it after the call returns.
 * Every address handed back has the "대한민국 " text removed. Errors are printed or shown as a dialog
 * rather than thrown: reverse lookups then return "", and forward lookups return null or a
 * zero-coordinate array.
 */
package com.mirenia.sitepack.util;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationHelper {
	
	/**
	 * Mutable static shared by all callers; it stays "" until one of the setting methods runs.
	 * getSdkLocation never changes it.
	 */
	public static String callAddress = "";
	
	/**
	 * Reverse-geocodes with Geocoder only, asking for a single result. A non-numeric lat or lng
	 * makes parseDouble throw, which the catch below absorbs, so the method returns "".
	 */
	public static String getSdkLocation(String lat, String lng, Context context){
		String strAddress = "";
    	// Korean locale makes the address lines come back in Korean, which is what the prefix
    	// replace below expects to match.
    	Geocoder gc = new Geocoder(context, Locale.KOREAN);
    	CustomLog.d("lat => " + lat + "\nlng => " + lng);    		

        List<Address> addresses;
        try {
            addresses = gc.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 1);

            if (addresses.size() > 0) {
        		Address address = addresses.get(0);
        		strAddress = address.getAddressLine(0);
        		// replace removes every occurrence of the text, not just a leading one.
        		strAddress = strAddress.replace("대한민국 ", "");
        		CustomLog.d("strAddress => " + strAddress);
            } else {
				BasicDialog.popDialog(context, "주소 불러오기 실패");
			}
        } catch (Exception ex) {
            ex.printStackTrace();   
        }  
        return strAddress;
	}
	
	/**
	 * Tries the web geocoder first and falls back to Geocoder only when the JSON parses but its
	 * status is not "OK". If the request itself fails, jsonString stays "", the JSONObject
	 * constructor throws JSONException, and the method returns "" with callAddress unchanged.
	 */
	public static String getLocationInfo(String lat, String lng, Context context) {
		CustomLog.d("lat => " + lat + "\nlng => " + lng);
		String strAddress = "";
    	// lat and lng are concatenated into the query unencoded, so they must already be plain
    	// decimal text.
    	HttpGet httpGet = new HttpGet("https://maps.google.co.kr/maps/api/geocode/json?latlng=" + lat + "," + lng + "&sensor=false&kr");
            HttpClient client = new DefaultHttpClient();
           	HttpResponse response;
           	String jsonString = "";

           	try{
                response = client.execute(httpGet);
                HttpEntity entity = response.getEntity();
                jsonString = EntityUtils.toString(entity, "UTF-8");
           }catch(ClientProtocolException e){

           }catch(IOException e){

           }   
           JSONObject jsonObject = new JSONObject();
            try {
            	jsonObject = new JSONObject(jsonString);
            	CustomLog.d("jsonString => " + jsonString);
            	String strStatus = jsonObject.getString("status");
            	if(!strStatus.equals("OK")){
            		CustomLog.d("android sdk!");
            		// Set before the Geocoder attempt, so it reads "sdk" even when that lookup
            		// then finds nothing or throws.
            		callAddress = "sdk";
            		Geocoder gc = new Geocoder(context, Locale.KOREAN);

		            List<Address> addresses;
		            try {
			            	addresses = gc.getFromLocation(Double.parseDouble(lat), Double.parseDouble(lng), 1);

				            if (addresses.size() > 0) {
				        		Address address = addresses.get(0);
				        		strAddress = address.getAddressLine(0);
				        		strAddress = strAddress.replace("대한민국 ", "");
				        		CustomLog.d("strAddress => " + strAddress);
				            } else {
								BasicDialog.popDialog(context, "주소 불러오기 실패");
							}
		            } catch (Exception ex) {
		            ex.printStackTrace();   
		            }  
            	} else{
            		CustomLog.d("google api!");
            		callAddress = "api";
            		// Only the first result is used. An empty results array throws JSONException,
            		// which returns "" even though callAddress has already been set to "api".
            		strAddress = jsonObject.getJSONArray("results").
            				   getJSONObject(0).getString("formatted_address");
            		strAddress = strAddress.replace("대한민국 ", "");
            	}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
            return strAddress;
	}
	
	/**
	 * Forward-geocodes address text with Geocoder. It requests up to 100 candidates but only the
	 * first is read. The result is {address, lat, lng} as strings. With zero candidates it shows a
	 * dialog and still returns the input text with "0.0", "0.0". It returns null only if an
	 * exception escapes.
	 */
	public static String[] getSdkAddressInfo(String address, Context context){
		String[] temp = null;
		callAddress = "sdk";
		Geocoder geocoder = new Geocoder(context);
     	List<Address> addrList = null;
     	try {
     		double lat = 0;
     		double lng = 0;
     		addrList = geocoder.getFromLocationName(address, 100);
     		Iterator<Address> addrs = addrList.iterator();
     		CustomLog.d("addrList size => " + addrList.size());
     		if(addrList.size() == 0){
     			BasicDialog.popDialog(context, "해당 주소가 없습니다.");
     		} else{
	     		if(addrs.hasNext()){
	     			Address addr = addrs.next();
	     			// The parameter is overwritten with the matched address line, so the returned
	     			// text is the geocoder's wording rather than the caller's.
	     			address = addr.getAddressLine(0);
	     			lat = addr.getLatitude();
	     			lng = addr.getLongitude();
	     			CustomLog.d("lat => " + lat);
	     			CustomLog.d("lng => " + lng);
	     			CustomLog.d("loc => " + addr.toString());
	     		}
     		}
     		address = address.replace("대한민국 ", "");
			temp = new String[]{address,
						String.valueOf(lat),
						String.valueOf(lng)
			};
		} catch (Exception ex) {
			ex.printStackTrace();
		}	
		return temp;
	}
	
    /**
     * Returns {address, lat, lng} as strings from the web service, or from Geocoder when the
     * status is not "OK". It returns null when the response is not valid JSON, which includes a
     * failed request leaving jsonString empty.
     */
    public static String[] getAddressInfo(String address, Context context){
		// The whole address is escaped for the query; the Geocoder fallback gets the plain text.
		String[] temp = null;
		CustomLog.d("address => " + address);
    	HttpGet httpGet = new HttpGet("https://maps.google.co.kr/maps/api/geocode/json?address=" + Uri.encode(address) + "&sensor=false&kr");
            HttpClient client = new DefaultHttpClient();
           	HttpResponse response;
           	String jsonString = "";
           	
           	try{
                response = client.execute(httpGet);
                HttpEntity entity = response.getEntity();
                jsonString = EntityUtils.toString(entity, "UTF-8");
           }catch(ClientProtocolException e){

           }catch(IOException e){

           }   
           JSONObject jsonObject = new JSONObject();
            try {
            	jsonObject = new JSONObject(jsonString);
            	CustomLog.d("jsonString => " + jsonString);
            	String strStatus = jsonObject.getString("status");
            	if(!strStatus.equals("OK")){
            		CustomLog.d("android sdk!");
            		callAddress = "sdk";
            		Geocoder geocoder = new Geocoder(context);
		     	   	List<Address> addrList = null;
		     	   	try {
		     	   		double lat = 0;
		     	   		double lng = 0;
		     	   		addrList = geocoder.getFromLocationName(address, 100);
		     	   		Iterator<Address> addrs = addrList.iterator();
		     	   		CustomLog.d("addrList size => " + addrList.size());
		     	   		if(addrList.size() == 0){
		     	   			BasicDialog.popDialog(context, "해당 주소가 없습니다.");
		     	   		} else{
			     	   		if(addrs.hasNext()){
			     	   			Address addr = addrs.next();
			     	   			address = addr.getAddressLine(0);
			     	   			lat = addr.getLatitude();
			     	   			lng = addr.getLongitude();
			     	   			CustomLog.d("lat => " + lat);
			     	   			CustomLog.d("lng => " + lng);
			     	   			CustomLog.d("loc => " + addr.toString());
			     	   		}
		     	   		}
			     	   // When Geocoder finds nothing, this is still reached with the caller's text
			     	   // and lat and lng left at 0, giving for example {"Seoul", "0.0", "0.0"}.
			     	   String strAddress = address.replace("대한민국 ", "");
			     	   temp = new String[]{strAddress, String.valueOf(lat), String.valueOf(lng)};
		     	   
            		} catch (Exception ex) {
            			ex.printStackTrace();   
		            }  
                } else{
            		CustomLog.d("google api!");
            		callAddress = "api";
            		// getString coerces the numeric JSON value to text, so a location of 37.5665
            		// comes back as "37.5665" rather than being reformatted through
            		// String.valueOf.
            		String strLat = jsonObject.getJSONArray("results").
            				 getJSONObject(0).getJSONObject("geometry").
            				 getJSONObject("location").getString("lat");
            		String strLng = jsonObject.getJSONArray("results").
            				 getJSONObject(0).getJSONObject("geometry").
            				 getJSONObject("location").getString("lng");
            		String strAddress = jsonObject.getJSONArray("results").getJSONObject(0).
            				     getString("formatted_address");
            		strAddress = strAddress.replace("대한민국 ", "");
            		temp = new String[]{strAddress, strLat, strLng};
            	}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
            return temp;
    }
}
