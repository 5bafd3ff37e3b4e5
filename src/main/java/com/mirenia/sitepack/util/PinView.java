/*
 * Shows red pins on a zoomable image and turns touches on them into actions. setPin and setInfo
 * fill parallel lists that share one index per pin. A touch-down picks the pin inside a hit box
 * around the finger. A move drags that pin while PinImageActivity is in change-location mode. A
 * touch-up either posts the moved coordinates to the server or opens a delete popup, an
 * OkProjectPopup or InnerPlanListActivity, depending on flags read from
 * PinImageActivity.getInstance(). That activity instance is the shared state that decides the
 * mode, so it must exist while this view handles touches.
 */
package com.mirenia.sitepack.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.mirenia.sitepack.InnerPlanListActivity;
import com.mirenia.sitepack.PinImageActivity;
import com.mirenia.sitepack.R;
import com.mirenia.sitepack.popup.DeleteLocationPopup;
import com.mirenia.sitepack.popup.OkProjectPopup;
import com.mirenia.sitepack.scale.SubsamplingScaleImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class PinView extends SubsamplingScaleImageView{
    
    Context mContext;
    PrefUtil pref;
    HttpConnecter connect;
    /**
     * These lists are indexed together. setPin and setInfo must be called once each per pin in the
     * same order, because touch handling reads arrayPicNo and arrayTitle at the pin's index.
     */
    ArrayList<Bitmap> arrayBitmap = new ArrayList<Bitmap>();
    ArrayList<PointF> arrayPointF = new ArrayList<PointF>();
    ArrayList<String> arrayTitle = new ArrayList<String>();
    ArrayList<String> arrayNews = new ArrayList<String>();
    ArrayList<String> arrayPicNo = new ArrayList<String>();
    Toast toast;
    /**
     * 99999 means no pin was grabbed. ACTION_DOWN sets it, and ACTION_MOVE and ACTION_UP read it.
     */
    int position = 99999;
    boolean initCeck = false;
    
    
    public PinView(Context context, AttributeSet attr) {
                super(context, attr);
                mContext = context;
                pref = new PrefUtil(mContext);
                connect = new HttpConnecter();
    }

    public PinView(Context context) {
                this(context, null);
                mContext = context;
                pref = new PrefUtil(mContext);
                connect = new HttpConnecter();
    }
    
    /**
     * Each pin gets its own freshly scaled bitmap, which keeps arrayBitmap the same size as
     * arrayPointF. onDraw draws nothing while the two sizes differ.
     */
    public void setPin(PointF sPin){
    	    	
    	arrayPointF.add(sPin);
    	initialise();
    	invalidate();
    }
    
    public int getPointCount(){
    	
    	return arrayPointF.size();
    }
    
    public void setInfo(String title, String news, String picNo){
    	arrayTitle.add(title);
    	arrayNews.add(news);
    	arrayPicNo.add(picNo);
    }
    
    public void setInit(){
    	initCeck = true;
    	arrayBitmap.clear();
    	arrayNews.clear();
    	arrayPicNo.clear();
    	arrayPointF.clear();
    	arrayTitle.clear();
    }
    
    /**
     * Returns the live list, so coordinates dragged by the user are visible to the caller.
     */
    public ArrayList<PointF> getPin(){
    	return arrayPointF;
    }
    
    /**
     * Scales the pin by densityDpi/350. At 700 dpi a 20-pixel icon becomes 40 pixels.
     */
    private void initialise() {
    	float density = (float) getResources().getDisplayMetrics().densityDpi;
    	
		Bitmap pinImg = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_pin_red);
		float pin_w = (density/350f) * pinImg.getWidth();
		float pin_h = (density /350f) * pinImg.getHeight();
		pinImg = Bitmap.createScaledBitmap(pinImg, (int) pin_w, (int)pin_h, true);
		arrayBitmap.add(pinImg);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(isImageReady()){
			if(initCeck){
				initCeck = false;
				invalidate();
			}
			float vX, vY;
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			
			if(arrayBitmap.size() == arrayPointF.size()){
				for (int i = 0, z = arrayBitmap.size(); i < z; i++) {
					if (arrayPointF.get(i) != null) {
						if (arrayBitmap.get(i) != null){
							PointF vPin = sourceToViewCoord(arrayPointF.get(i));
							vX = vPin.x - arrayBitmap.get(i).getWidth()/2;
							// Subtracting the full height puts the pin's bottom edge on the point,
							// unlike the centred pins in the inner view.
							vY = vPin.y - arrayBitmap.get(i).getHeight();
							canvas.drawBitmap(arrayBitmap.get(i), vX, vY, paint);
						}
					}
				}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		PointF bitmapPointF = null;
		int bitmapX = 0;
		int bitmapY = 0;
		bitmapPointF = viewToSourceCoord(event.getX(),event.getY());
		
		if(bitmapPointF != null){
			bitmapX = (int) bitmapPointF.x;
			// Because the pin is drawn above its point, shifting the touch down by 30 view pixels
			// in source units brings taps on the pin body nearer the stored point. At scale 2 the
			// shift is 15.
			bitmapY = (int) (bitmapPointF.y + (30f/scale));
		} else{
			CustomLog.d("bitmapPointF null");
		}
		
	    switch(event.getAction()){
	      case MotionEvent.ACTION_DOWN:
	    	  CustomLog.d("scale => " + scale);
	    	  position = 99999;
	    	  if(arrayPointF.size() != 0){
	    		    	    		   
	    		// The half-width of the hit box is 50 view pixels converted to source units, so
	    		// scale 2 gives 25. Below scale 1 it is fixed at 30 source units instead of
	    		// growing, so scale 0.5 gives 30 rather than 100. The first pin in list order that
	    		// matches wins.
	    		float size =  50f;
	    		size = size / scale;
	    		
	    		if(scale < 1f)
	    			size = 30f;
	    		
	    		for (int i = 0; i < arrayPointF.size(); i++){

					if((bitmapX - size < arrayPointF.get(i).x) && (bitmapX + size > arrayPointF.get(i).x) &&
					   (bitmapY - size < arrayPointF.get(i).y) && (bitmapY + size > arrayPointF.get(i).y)){
						position = i;
						break;
					}
				}
	    	  }
	    	  CustomLog.d("position => " + position);
	    	  CustomLog.d("arrayPointF => " + arrayPointF.size());

	    	  
	    	  break;
	      case MotionEvent.ACTION_UP:
	    	  // Ends change-location mode and resets the related flags on every touch-up. Only a
	    	  // grabbed pin then has its current, possibly dragged, coordinates posted, truncated
	    	  // to whole pixels.
	    	  if (PinImageActivity.getInstance().changeLocation) {			//위치변경
	    		  PinImageActivity.getInstance().changeLocation = false;
	    		  PinImageActivity.getInstance().longClickCheck = false;
	    		  PinImageActivity.getInstance().delClickCheck = false;
					PinImageActivity.getInstance().imgDel.setSelected(false);
	    		  if(position != 99999){
	    			  CustomLog.d("arrayPointF.x => " + arrayPointF.get(position).x);
	    			  CustomLog.d("arrayPointF.y => " + arrayPointF.get(position).y);
	    			  RequestParams params = new RequestParams();
	  				// The token is read from preferences, keyed by the TOKEN resource string.
	  				params.put("token", pref.getPrefData(getResources().getString(R.string.TOKEN), ""));			//토큰
	  				params.put("floorpic_no", arrayPicNo.get(position));
	  				params.put("x_coordinate", String.valueOf((int)arrayPointF.get(position).x));
	  				params.put("y_coordinate", String.valueOf((int) arrayPointF.get(position).y));
	  				// The request runs asynchronously. Success is only logged, and failure shows
	  				// HttpConnecter's last message as a toast.
	  				connect.httpConnectToNormal(mContext, getResources().getString(R.string.API_LOCATION_CHANGE), params, new HttpConnecter.onHttpConnectStatusChager() {
	  				@Override
	  				public void onSuccess(JSONObject jsonObject) {
	  					CustomLog.d("onSuccess => " + jsonObject.toString());
	  					
	  				}

					@Override
					public void onConnectFinish() {
						
					}

					@Override
					public void onFailure() {
						toast = Toast.makeText(mContext, HttpConnecter.strMessage, Toast.LENGTH_SHORT);
						toast.show();
					}
	  					
	  				});
	    		  }
	    		  
	    	  } else{				//상세페이지로 이동
		    	  // The hit test is repeated here with the touch-up position, independent of the
		    	  // pin chosen on touch-down.
		    	  try {
			    	  if(arrayPointF.size() != 0){
					    		    	    		   

						    		float size =  50f;
						    		size = size / scale;
						    		
						    		if(scale < 1f)
						    			size = 30f;					    		
						    		
									for (int i = 0; i < arrayPointF.size(); i++) {
										if ((bitmapX - size < arrayPointF.get(i).x) && (bitmapX + size > arrayPointF.get(i).x) &&
												    (bitmapY - size < arrayPointF.get(i).y) && (bitmapY + size > arrayPointF.get(i).y)){
												// In delete mode the popup receives the pin's
												// picture number, its integer coordinates and the
												// photo dimensions from the activity.
												if(PinImageActivity.getInstance().delClickCheck){			//핀삭제
													if(PinImageActivity.getInstance().layoutToast.isShown()){
														PinImageActivity.getInstance().showToast(false, "");
													}
													Intent intent = new Intent(mContext, DeleteLocationPopup.class);
													intent.putExtra("floorpic_no", arrayPicNo.get(i));
													intent.putExtra("x_coordinate", String.valueOf((int)arrayPointF.get(i).x));
													intent.putExtra("y_coordinate", String.valueOf((int)arrayPointF.get(i).y));
													intent.putExtra("pic_width", String.valueOf(PinImageActivity.getInstance().photoW));
													intent.putExtra("pic_height", String.valueOf(PinImageActivity.getInstance().photoH));
													mContext.startActivity(intent);
													
												} else{
													if(PinImageActivity.getInstance().strType.equals("main")){
														
														// This fixed title string is always sent as
														// floorpic_name. The pin's own title goes in
														// floor_title.
														String strPicTitle = "이름없음";
														Intent intent = new Intent(mContext, OkProjectPopup.class);
														intent.putExtra("project_no", PinImageActivity.getInstance().strProjectNo);
														intent.putExtra("floorpic_name", strPicTitle);
														intent.putExtra("floor_title", arrayTitle.get(i));
														intent.putExtra("floorplan_no", PinImageActivity.getInstance().planNo);
														intent.putExtra("x_coordinate", String.valueOf((int)arrayPointF.get(i).x));
														intent.putExtra("y_coordinate", String.valueOf((int)arrayPointF.get(i).y));
														intent.putExtra("floorpic_no", arrayPicNo.get(i));
														mContext.startActivity(intent);
														
													} else{
														Intent intent = new Intent(mContext, InnerPlanListActivity.class);
														intent.putExtra("image_x", (int)arrayPointF.get(i).x);
														intent.putExtra("image_y", (int)arrayPointF.get(i).y);
														intent.putExtra("plan_no", PinImageActivity.getInstance().planNo);
														intent.putExtra("project_no", PinImageActivity.getInstance().strProjectNo);
														intent.putExtra("floorpic_no", arrayPicNo.get(i));
														intent.putExtra("news", "");
														intent.putExtra("title", arrayTitle.get(i));
														intent.putExtra("user_no", PinImageActivity.getInstance().strUserNo);
														mContext.startActivity(intent);
														break;
													}
												}
											// Stops after the first matching pin, so one tap
											// triggers at most one action.
											break;
								}
							}
					    	  }
			    	  CustomLog.d("bitmap x => " + bitmapX);
			    	  CustomLog.d("bitmap y => " + bitmapY);
		    	  }catch (Exception ex) {
		    		  ex.printStackTrace();
				}
	    	  }

	    	  break;
	      case MotionEvent.ACTION_MOVE:
	          // Only a pin grabbed on touch-down can be dragged.
	          if (PinImageActivity.getInstance().changeLocation) {
	                if(arrayPointF.size() > 0){
	        			if(position != 99999){
	                        	PointF point = viewToSourceCoord(event.getX(), event.getY());
			    				// Removing and then inserting at the same index keeps the point
			    				// aligned with its bitmap, title and picture number.
			    				arrayPointF.remove(position);
				            	arrayPointF.add(position, point);
				                invalidate();
				                CustomLog.d("point x => " + point.x);
		        	    		CustomLog.d("point y => " + point.y);
		        			}
	                }
	          }
	          
	          break;
	      }
	    // Every gesture is still passed to the parent so pan and zoom keep working alongside pin
	    // handling.
	    return super.onTouchEvent(event);
	}
}
