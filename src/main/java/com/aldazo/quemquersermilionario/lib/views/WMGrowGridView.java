/*
 * Grows a GridView to the full height of its rows instead of scrolling. Once rowHeight is positive
 * and the adapter has items, onMeasure computes the row count and measures with an exact height.
 * After children exist, it replaces that estimate with the lowest bottom of the last row and
 * refines rowHeight. Before the first child exists, it starts a background wait that later
 * requests another layout. Without these conditions, it measures with a very large AT_MOST limit.
 * The measured height is written back into the layout params.
 */
package com.aldazo.quemquersermilionario.lib.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class WMGrowGridView extends GridView {
	
	/**
	 * Checks every 100 ms until the first child exists, or the grid is no longer shown (hidden or
	 * detached), then asks for a new layout, whose measure waits again if still needed.
	 */
	private class WaitForItTask extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
			synchronized (this) {
				while (getChildAt(0) == null && isShown()) {
	                // Wait
	                try {
						wait(100);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
            }
			
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Clearing wfit lets a later measure start a new wait, and requestLayout makes
			// onMeasure run again.
			wfit = null;
			requestLayout();
		}
		
	}
	
	/**
	 * Non-null while a wait is pending, so only one task runs at a time.
	 */
	WaitForItTask wfit;

	/**
	 * 0 turns off exact sizing; after a measure with children, it is overwritten with the measured
	 * average row height.
	 */
	public int rowHeight = 0;
	
	public WMGrowGridView(Context context) {
		super(context);
	}

	public WMGrowGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WMGrowGridView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@SuppressLint("NewApi")
    public WMGrowGridView(Context context, AttributeSet attrs, int defStyleAttr,
    		int defStyleRes) {
	    super(context, attrs, defStyleAttr, defStyleRes);
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int measureSpec = MeasureSpec.makeMeasureSpec(0x00FFFFFF, MeasureSpec.AT_MOST);
		
		

		if(rowHeight > 0 && getColumnWidth() > 0 && getNumColumns() > 0 && getAdapter() != null && getAdapter().getCount() > 0) {
			
			 
			// 7 items in 3 columns gives ceil(2.33) = 3 rows; with rowHeight 100, the first
			// estimate is 300.
			int rows = (int) Math.ceil((double) getAdapter().getCount() / getNumColumns());
			
			
			int rowHeightToSet = rowHeight * rows;
			
			
			if(getChildAt(0) != null) {
				// Use the lowest bottom edge of the last row as the full height
				int bottom = 0;
			    // Walks back over the last getNumColumns children; with 5 children and 3 columns,
			    // it checks indices 4, 3 and 2.
			    for(int x = this.getChildCount()-1; x >= 0 && x > this.getChildCount() - 1 - getNumColumns(); x--){
			    	if (getChildAt(x).getBottom() > bottom) {
		                bottom = getChildAt(x).getBottom();
		            }
			    }
			    rowHeightToSet = bottom;
			    
			    // Integer division: a bottom of 310 over 3 rows sets rowHeight to 103.
			    rowHeight = rowHeightToSet / rows;
			    

			} else {
				
				if(wfit == null) {
					wfit = new WaitForItTask();
					wfit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				
			}

			
			measureSpec = MeasureSpec.makeMeasureSpec(rowHeightToSet, MeasureSpec.EXACTLY);
		}
		
		super.onMeasure(widthMeasureSpec, measureSpec);

		ViewGroup.LayoutParams params = getLayoutParams();
		params.height = getMeasuredHeight();
		
	}

}
