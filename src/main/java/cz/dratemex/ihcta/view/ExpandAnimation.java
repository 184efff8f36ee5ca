/*
 * An animation that sets a view's layout height on each frame, growing it from 0 to the target
 * after expand() or shrinking it from the target to 0 after collapse(). mDown starts false, so the
 * animation collapses unless expand() is called before it starts.
 */
package cz.dratemex.ihcta.view;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandAnimation extends Animation {
	  private View mView;
	  private int mTargetHeight;
	  private boolean mDown;

	  public ExpandAnimation(View view, int targetHeight) {
		  mView = view;
		  mTargetHeight = targetHeight;
	  }

	  @Override
	  protected void applyTransformation(float interpolatedTime, Transformation t) {
		  int newHeight;
		  if (mDown) {
			  // With a target of 200 and interpolated time 0.25, this gives 50 when expanding, and
			  // the other branch gives 150 when collapsing.
			  newHeight = (int) (mTargetHeight * interpolatedTime);
		  } else {
			  newHeight = (int) (mTargetHeight * (1 - interpolatedTime));
		  }
		  mView.getLayoutParams().height = newHeight;
		  // Changing the layout params alone does not resize the view; requestLayout makes the new
		  // height take effect.
		  mView.requestLayout();
	}
	  
	  public ExpandAnimation expand(){
		  mDown = true;
		  return this;
	  }
	  
	  public ExpandAnimation collapse(){
		  mDown = false;
		  return this;
	  }
	  
	  @Override
	  public void initialize(int width, int height, int parentWidth, int parentHeight) {
		  super.initialize(width, height, parentWidth, parentHeight);
	  }

	  @Override
	  public boolean willChangeBounds() {
		  return true;
	  }
	  
	}
