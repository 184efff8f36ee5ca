/*
 * Expects a TwoWayView as its first child and, after every global layout pass, keeps that list's
 * scrollbar shown when it holds more than six items and lets it fade otherwise. It also records
 * its own width from the first layout pass.
 */
package cz.dratemex.ihcta.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

public class RowLinearLayout extends LinearLayout {

	TwoWayView scroll;
	boolean first_run = true;
	int original_width;
	
	private OnClickListener click = new OnClickListener() {

		@Override
		public void onClick(View arg0) {
			arg0.getTag().toString();
		}
	};

	public RowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
			
				// The cast requires child 0 to be a TwoWayView; any other first child throws
				// ClassCastException.
				scroll = (TwoWayView)getChildAt(0);

					// original_width keeps the width from the first layout pass only; later passes
					// leave it as is.
					if(first_run)
						original_width = getWidth();
					
					first_run = false;
					
				// Example: 7 items keep the scrollbar visible; 6 or fewer let it fade.
				if (scroll.getCount() > 6) {
					scroll.setScrollbarFadingEnabled(false);
				} else {
					scroll.setScrollbarFadingEnabled(true);
				}
			}
		});
	}
}
