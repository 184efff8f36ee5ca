package cz.dratemex.ihcta.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import cz.dratemex.ihcta.R;

/**
 * ListView whose rows can be moved: a touch that starts on a row's handle (the child with id
 * R.id.drag) drags that row, and releasing it over another row reports drop(from, to). The list
 * does not reorder its adapter itself; the DropListener does. Without a listener rows are not
 * dragged.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private static final float DRAGGED_ALPHA = 0.5f;

	private DropListener mDropListener;
	private int mDragFrom = INVALID_POSITION;
	private View mDragView;
	private final Rect mTempRect = new Rect();

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A drag starts only on ACTION_DOWN over a visible handle, with a listener set. Returning
		// true sends the rest of the gesture to onTouchEvent.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && mDropListener != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// Child indexes count from the first visible row, so the adapter position is
				// shifted down.
				View row = getChildAt(position - getFirstVisiblePosition());
				if (row != null && isOnHandle(row, x, y)) {
					mDragFrom = position;
					mDragView = row;
					row.setAlpha(DRAGGED_ALPHA);
					return true;
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isOnHandle(View row, int x, int y) {
		View handle = row.findViewById(R.id.drag);
		if (handle == null || handle.getVisibility() != View.VISIBLE) {
			return false;
		}
		handle.getDrawingRect(mTempRect);
		// The handle's rect is in its own coordinates. It is moved into the list's coordinates so
		// it can be compared with the touch point.
		offsetDescendantRectToMyCoords(handle, mTempRect);
		return mTempRect.contains(x, y);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragFrom == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_UP:
			int from = mDragFrom;
			int to = positionAtY((int) ev.getY());
			endDrag();
			// Dropping on the same row, or where no row is found, reports nothing. The alpha is
			// restored either way.
			if (to != INVALID_POSITION && to != from && mDropListener != null) {
				mDropListener.drop(from, to);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			endDrag();
			break;
		}
		return true;
	}

	/** The row at height y; above the first row gives the first, below the last the last. */
	private int positionAtY(int y) {
		int count = getChildCount();
		if (count == 0) {
			return INVALID_POSITION;
		}
		int first = getFirstVisiblePosition();
		// The result never passes the adapter's last item, so a touch below the last child gives
		// the last row.
		int last = getAdapter() == null ? first + count - 1 : getAdapter().getCount() - 1;
		for (int i = 0; i < count; i++) {
			if (y < getChildAt(i).getBottom()) {
				return Math.min(first + i, last);
			}
		}
		return Math.min(first + count - 1, last);
	}

	private void endDrag() {
		if (mDragView != null) {
			mDragView.setAlpha(1f);
		}
		mDragView = null;
		mDragFrom = INVALID_POSITION;
	}
}
