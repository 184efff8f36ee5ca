package cz.dratemex.ihcta.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Horizontal list: every item of its adapter is a child, laid out from left to right at its
 * measured size. The row scrolls sideways when its items are wider than the view (drag with the
 * finger; a horizontal scrollbar shows the position). A tap on an item that its own views do not
 * take calls the OnItemClickListener, a long press the OnItemLongClickListener.
 * On a data change each child is given back to the adapter as convertView for the same position
 * when the view type is unchanged (for a view without a type, -1, when the item is the same
 * object), so tiles are refreshed in place and a touch on them outlives the refresh.
 */
public class TwoWayView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private boolean mDataChanged;
	/** View type of each child, -1 for views reused only for the same item. */
	private int[] mChildTypes = new int[0];
	private Object[] mChildItems = new Object[0];
	private int mContentWidth;

	private final int mTouchSlop;
	private float mDownX;
	private float mLastX;
	private boolean mDragging;
	private int mTouchPosition = INVALID_POSITION;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// This only marks the data stale. fillChildren runs on the next measure or layout, so
			// several changes in a row rebuild once.
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	private final Runnable mLongPress = new Runnable() {
		@Override
		public void run() {
			int position = mTouchPosition;
			OnItemLongClickListener listener = getOnItemLongClickListener();
			// Checked again when it fires, since a drag, an adapter change or a removed listener
			// may come after posting.
			if (position == INVALID_POSITION || mDragging || listener == null || mAdapter == null) {
				return;
			}
			View child = getChildAt(position);
			if (listener.onItemLongClick(TwoWayView.this, child, position, mAdapter.getItemId(position))) {
				// The long press was handled, so lifting the finger is no click.
				mTouchPosition = INVALID_POSITION;
			}
		}
	};

	public TwoWayView(Context context, AttributeSet attrs) {
		// The horizontal scroll view style turns on the horizontal scrollbar.
		super(context, attrs, android.R.attr.horizontalScrollViewStyle);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(true);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// All children are dropped and the type record cleared, so nothing from the old adapter is
		// offered as convertView.
		removeAllViewsInLayout();
		mChildTypes = new int[0];
		mDataChanged = true;
		scrollTo(0, 0);
		requestLayout();
		invalidate();
	}

	@Override
	public int getCount() {
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** Scrolls so that the item starts at the left edge, as far as the row can scroll. */
	@Override
	public void setSelection(int position) {
		View child = getChildAt(position);
		if (child != null) {
			scrollTo(clampScroll(child.getLeft() - getPaddingLeft()), 0);
		}
	}

	/** Asks the adapter for every item, reusing the child at each position if its type is unchanged. */
	private void fillChildren() {
		if (!mDataChanged) {
			return;
		}
		mDataChanged = false;
		int count = getCount();
		int[] types = new int[count];
		Object[] items = new Object[count];
		for (int i = 0; i < count; i++) {
			int type = mAdapter.getItemViewType(i);
			items[i] = mAdapter.getItem(i);
			View old = null;
			// Reuse needs a child at i with the same recorded type. With type -1 the item must
			// also be the same object (==, not equals).
			if (i < getChildCount() && i < mChildTypes.length && mChildTypes[i] == type && (type >= 0 || mChildItems[i] == items[i])) {
				old = getChildAt(i);
			}
			View child = mAdapter.getView(i, old, this);
			types[i] = type;
			// The adapter returned the old view, so it stays in place along with its touch state.
			if (child == old) {
				continue;
			}
			if (i < getChildCount()) {
				// The replaced child is removed first, so the new one takes index i and child i
				// stays position i.
				removeViewsInLayout(i, 1);
			}
			LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = generateDefaultLayoutParams();
			}
			addViewInLayout(child, i, lp, true);
		}
		// When the list shrinks, children past the new count are dropped.
		if (getChildCount() > count) {
			removeViewsInLayout(count, getChildCount() - count);
		}
		mChildTypes = types;
		mChildItems = items;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		fillChildren();
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int padH = getPaddingLeft() + getPaddingRight();
		int padV = getPaddingTop() + getPaddingBottom();
		int innerWidth = Math.max(0, widthSize - padH);
		int innerHeight = Math.max(0, heightSize - padV);

		int content = 0;
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			int childWidthSpec;
			// Fixed widths are exact. MATCH_PARENT fills the inner width only when the width is
			// bounded. Anything else is measured unbounded, so the row can grow wider than the
			// view.
			if (lp.width >= 0) {
				childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			} else if (lp.width == LayoutParams.MATCH_PARENT && widthMode != MeasureSpec.UNSPECIFIED) {
				childWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
			} else {
				childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			int childHeightSpec;
			if (lp.height >= 0) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
			} else if (heightMode == MeasureSpec.UNSPECIFIED) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			} else if (lp.height == LayoutParams.MATCH_PARENT) {
				childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
			} else {
				childHeightSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
			}
			child.measure(childWidthSpec, childHeightSpec);
			content += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		mContentWidth = content;
		// The width is the sum of the child widths plus padding. Three 200 px tiles with 16 px
		// padding each side ask for 632 px.
		setMeasuredDimension(resolveSize(content + padH, widthMeasureSpec),
				resolveSize(maxHeight + padV, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		fillChildren();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		mContentWidth = x - getPaddingLeft();
		// After a data change shrinks the row, the scroll is pulled back into range.
		if (getScrollX() != clampScroll(getScrollX())) {
			scrollTo(clampScroll(getScrollX()), 0);
		}
	}

	private int clampScroll(int x) {
		// For 1000 px of content in a 400 px view with no padding, the scroll runs 0..600. Content
		// narrower than the view gives 0.
		int max = Math.max(0, computeHorizontalScrollRange() - computeHorizontalScrollExtent());
		return Math.max(0, Math.min(max, x));
	}

	@Override
	protected int computeHorizontalScrollRange() {
		return mContentWidth + getPaddingLeft() + getPaddingRight();
	}

	@Override
	protected int computeHorizontalScrollExtent() {
		return getWidth();
	}

	@Override
	protected int computeHorizontalScrollOffset() {
		return getScrollX();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mLastX = mDownX;
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// A child keeps the touch until it moves sideways past the touch slop while the row
			// can scroll. Then the row takes over.
			if (!mDragging && canScroll() && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				startDragging(ev.getX());
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = x;
			mLastX = x;
			mDragging = false;
			// The item is found in content coordinates, so the scroll offset is added to the touch
			// x.
			mTouchPosition = positionAt(x + getScrollX());
			if (mTouchPosition != INVALID_POSITION && getOnItemLongClickListener() != null) {
				postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && canScroll() && Math.abs(x - mDownX) > mTouchSlop) {
				startDragging(x);
			}
			if (mDragging) {
				// Moving the finger left scrolls right, since the offset grows by the distance
				// since the last event.
				scrollTo(clampScroll(getScrollX() + (int) (mLastX - x)), 0);
				mLastX = x;
				awakenScrollBars();
			}
			return true;
		case MotionEvent.ACTION_UP:
			removeCallbacks(mLongPress);
			if (!mDragging && mTouchPosition != INVALID_POSITION && mAdapter != null
					&& mTouchPosition < getChildCount()) {
				performItemClick(getChildAt(mTouchPosition), mTouchPosition, mAdapter.getItemId(mTouchPosition));
			}
			mDragging = false;
			mTouchPosition = INVALID_POSITION;
			return true;
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mLongPress);
			mDragging = false;
			mTouchPosition = INVALID_POSITION;
			return true;
		}
		return true;
	}

	private boolean canScroll() {
		return computeHorizontalScrollRange() > computeHorizontalScrollExtent();
	}

	private void startDragging(float x) {
		mDragging = true;
		mLastX = x;
		mTouchPosition = INVALID_POSITION;
		removeCallbacks(mLongPress);
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
	}

	/** The item under content x, or INVALID_POSITION. */
	private int positionAt(float contentX) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (contentX >= child.getLeft() && contentX < child.getRight()) {
				return i;
			}
		}
		return INVALID_POSITION;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(mLongPress);
		super.onDetachedFromWindow();
	}
}
