/*
 * Draws measurement overlays on a zoomable image. For each index i it pairs startArray[i] with
 * endArray[i] and draws a dashed red line, an end pin, and an optional distance label rotated
 * along the line at its midpoint. All start pins are drawn afterwards so they sit on top of the
 * lines. Callers feed points in source-image coordinates through setLineArray and setDistance;
 * onDraw rebuilds centerArray on every frame, and getCenterArray exposes it.
 */
package com.mirenia.sitepack.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.mirenia.sitepack.R;
import com.mirenia.sitepack.scale.SubsamplingScaleImageView;

import java.util.ArrayList;

public class PinInnerView extends SubsamplingScaleImageView{
    
    Context mContext;
    PrefUtil pref;
    HttpConnecter connect;
    /**
     * The three point lists are parallel by index, and onDraw reads startArray with endArray's
     * index, so start must have at least as many entries as end.
     */
    ArrayList<String> arrayDistance = new ArrayList<String>();
    ArrayList<PointF> startArray = new ArrayList<PointF>();
    ArrayList<PointF> endArray = new ArrayList<PointF>();
    ArrayList<PointF> centerArray = new ArrayList<PointF>();
    Toast toast;
    int position = 99999;
    /**
     * Set by setInit so that the next ready draw requests one more invalidate.
     */
    boolean initCeck = false;
    
    
    public PinInnerView(Context context, AttributeSet attr) {
                super(context, attr);
                mContext = context;
                pref = new PrefUtil(mContext);
                connect = new HttpConnecter();
    }

    public PinInnerView(Context context) {
                this(context, null);
                mContext = context;
                pref = new PrefUtil(mContext);
                connect = new HttpConnecter();
    }
    
    /**
     * Stores the caller's list objects themselves, so a later setInit clears the caller's lists
     * too.
     */
    public void setLineArray(ArrayList<PointF> start, ArrayList<PointF> end){
    	startArray = start;
    	endArray = end;
    	invalidate();
    }
    
    public void setDistance(ArrayList<String> distance){
    	arrayDistance = distance;
    }
    /**
     * Clears all four lists in place, including any lists handed in through setLineArray or
     * setDistance.
     */
    public void setInit(){
    	initCeck = true;
    	startArray.clear();
    	endArray.clear();
    	centerArray.clear();
    	arrayDistance.clear();
    }
    
    public ArrayList<PointF> getCenterArray(){
    	return centerArray;
    }
    
    public ArrayList<String> getDistanceArray(){
    	return arrayDistance;
    }

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(isImageReady()){
			if(initCeck){
				initCeck = false;
				invalidate();
			}
			
			centerArray.clear();
			canvas.save();
			float vX, vY;
			float start_x, start_y, end_x, end_y;
			float angle;
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// Pins are resized by densityDpi/420. At 420 dpi the decoded size is kept, and at 560
			// dpi a 30-pixel-wide pin becomes 40 pixels.
			float density = (float) getResources().getDisplayMetrics().densityDpi;
			
			Bitmap pinImgStart = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_start_point);
			float pin_w_s = (density/420f) * pinImgStart.getWidth();
			float pin_h_s = (density /420f) * pinImgStart.getHeight();
			pinImgStart = Bitmap.createScaledBitmap(pinImgStart, (int) pin_w_s, (int)pin_h_s, true);	
			
			Bitmap pinImgEnd = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_end_point);
			float pin_w_e = (density /420f) * pinImgEnd.getWidth();
			float pin_h_e = (density /420f) * pinImgEnd.getHeight();
			pinImgEnd = Bitmap.createScaledBitmap(pinImgEnd, (int) pin_w_e, (int)pin_h_e, true);
			
			// Dashes are 5 pixels on and 5 off, with the pattern shifted by a 5-pixel phase.
			float[] intervals = new float []{5f, 5f};
			DashPathEffect d = new DashPathEffect(intervals, 5f);
			Paint p = new Paint();
			p.setColor((getResources().getColor(R.color.red_text)));
			p.setAntiAlias(true);
			p.setPathEffect(d);
			p.setStrokeWidth(5);
			Paint paintText = new Paint();
		    paintText.setColor((getResources().getColor(R.color.red_text)));
			paintText.setTextSize(UseUtil.convertDpToPixel(15, mContext));
			paintText.setAntiAlias(true);
			
			// Labels are drawn inside this loop, but each start pin is drawn in the later loop so
			// it is not covered by a line.
			for(int i = 0; i < endArray.size(); i++){
				float centerX = 0;
				float halfDx = 0;
				float centerY = 0;
				float halfDy = 0;
				// The midpoint is the smaller coordinate plus half the gap, so start x 300 and end
				// x 100 give 100 + 100 = 200 whichever end is larger.
				if(startArray.get(i).x >= endArray.get(i).x){
					centerX = endArray.get(i).x;
					halfDx = (startArray.get(i).x-endArray.get(i).x)/2;
					centerX += halfDx;
				} else{
					centerX = startArray.get(i).x;
					halfDx = (endArray.get(i).x-startArray.get(i).x)/2;
					centerX += halfDx;
				}
				if(startArray.get(i).y >= endArray.get(i).x){
					centerY = endArray.get(i).y;
					halfDy = (startArray.get(i).y-endArray.get(i).y)/2;
					centerY += halfDy;
				} else{
					centerY = startArray.get(i).y;
					halfDy = (endArray.get(i).y-startArray.get(i).y)/2;
					centerY += halfDy;
				}
								
				angle = (float) getAngle(startArray.get(i).x, startArray.get(i).y, 
						endArray.get(i).x, endArray.get(i).y);
				CustomLog.d("angle => " + angle);
				// The midpoint is kept in source coordinates, truncated to whole pixels, and
				// stored at the same index as its pair.
				centerArray.add(new PointF((int)centerX, (int)centerY));
				
				// Converting on every frame lets lines and pins follow the current zoom and pan.
				PointF sPinV = sourceToViewCoord(startArray.get(i));
				PointF ePinV = sourceToViewCoord(endArray.get(i));
				PointF cPinV = sourceToViewCoord(centerArray.get(i));
				
				start_x = sPinV.x;
				start_y = sPinV.y;
				end_x = ePinV.x;
				end_y = ePinV.y;
				
				canvas.drawLine(start_x, start_y, end_x, end_y, p);
				// The end pin is centred on its point by offsetting half its width and height.
				vX = ePinV.x - pinImgEnd.getWidth()/2;
				vY = ePinV.y - pinImgEnd.getHeight()/2;
				canvas.drawBitmap(pinImgEnd, vX, vY, paint);
				
				// A label is drawn only when there is exactly one distance string per line.
				// Otherwise every label is skipped.
				if(endArray.size() == arrayDistance.size()){
							
					float size = paintText.measureText(arrayDistance.get(i));
					int textWidth = (int) Math.ceil(size);
					// The canvas is rotated about the midpoint so the text runs along the line.
					// restore followed by save undoes the rotation before the next pair while
					// keeping a saved state for the final restore.
					canvas.rotate(angle, cPinV.x, cPinV.y);
					canvas.drawText(arrayDistance.get(i), (cPinV.x- textWidth/2), cPinV.y - 20, paintText);
					canvas.restore();
					canvas.save();
				}
			}
			for (int i = 0; i < startArray.size(); i++) {
				if (startArray.get(i) != null) {
					PointF vPin = sourceToViewCoord(startArray.get(i));
					float vX2 = vPin.x - pinImgStart.getWidth()/2;
					float vY2 = vPin.y - pinImgStart.getHeight()/2;
					canvas.drawBitmap(pinImgStart, vX2, vY2, paint);
				}
			}
			canvas.restore();
		}
	}
	
	/**
	 * Returns the line's slope angle in degrees. The endpoints are swapped so that x1 is never
	 * less than x2, which keeps atan2 within -90 to 90 so labels never appear upside down. Both
	 * (0,0)→(10,10) and (10,10)→(0,0) give 45.
	 */
	double getAngle(float x1, float y1, float x2, float y2) {
	     if (x2 > x1) {
	          float temp = x1;
	          x1 = x2;
	          x2 = temp;
	          temp = y1;
	          y1 = y2;
	          y2 = temp;
	     }

	     double rad = Math.atan2(y1-y2,x1-x2);
	     return Math.toDegrees(rad);
	     
	    }
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		PointF bitmapPointF = null;
		int bitmapX = 0;
		int bitmapY = 0;
		// viewToSourceCoord can return null, which is why the conversion below is guarded. The y
		// value is shifted by 30 view pixels expressed in source units.
		bitmapPointF = viewToSourceCoord(event.getX(),event.getY());
		
		if(bitmapPointF != null){
			bitmapX = (int) bitmapPointF.x;
			bitmapY = (int) (bitmapPointF.y + (30f/scale));
		} else{
			CustomLog.d("bitmapPointF null");
		}
		
	    switch(event.getAction()){
	      case MotionEvent.ACTION_DOWN:
	    	  break;
	      case MotionEvent.ACTION_UP:

	    	  break;
	      case MotionEvent.ACTION_MOVE:
	          break;
	      }
	    // Every gesture is still passed to the parent so pan and zoom keep working.
	    return super.onTouchEvent(event);
	}
}
