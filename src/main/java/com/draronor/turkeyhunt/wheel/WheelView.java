package com.draronor.turkeyhunt.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel. It shows the current item in the middle row with two neighbours above
 * and below. A vertical drag moves it one whole item for each row height dragged; a cyclic wheel
 * wraps from the last item to the first, any other stops at its ends. Every change of the current
 * item, by a drag or by setCurrentItem, is told to the changing listeners.
 */
public class WheelView extends View {
	/** Rows shown: the current item and two neighbours either side. */
	private static final int VISIBLE_ITEMS = 5;
	/** Space above and below each item's text, in dp. */
	private static final int ITEM_PADDING_DP = 6;

	private WheelViewAdapter adapter;
	private int currentItem = 0;
	private boolean cyclic = false;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	/** Height of one row in px, measured from the adapter's views. */
	private int itemHeight = 0;
	/** Finger travel in px not yet turned into whole items; the rows are drawn shifted by it. */
	private float dragOffset = 0;
	private float lastY;

	/** The view the adapter last returned, given back to it for reuse. */
	private View itemView;
	private Paint linePaint;
	private GradientDrawable topShade, bottomShade;

	public WheelView(Context context) {
		super(context);
		linePaint = new Paint();
		linePaint.setColor(Color.rgb(96, 178, 23));
		linePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		int[] shade = new int[] {0xEEFFFFFF, 0x00FFFFFF};
		topShade = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shade);
		bottomShade = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shade);
		setBackgroundColor(Color.rgb(238, 238, 238));
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	/**
	 * Sets the items. The current index is kept; the next setCurrentItem brings it into range.
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		itemView = null;
		itemHeight = 0;
		requestLayout();
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		setCurrentItem(index, false);
	}

	/**
	 * Moves to an item. An index out of range wraps on a cyclic wheel and is clamped on any other.
	 * The move is shown at once; animated is accepted for the callers and changes nothing.
	 */
	public void setCurrentItem(int index, boolean animated) {
		int count = getItemsCount();
		if (count == 0)
			return;
		if (index < 0 || index >= count) {
			if (cyclic)
				index = ((index % count) + count) % count;
			else
				index = Math.max(0, Math.min(count - 1, index));
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			invalidate();
			for (OnWheelChangedListener listener : changingListeners)
				listener.onChanged(this, old, index);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	/**
	 * The adapter's view of an item, reusing the last one it gave. The wheel has no child views,
	 * so it gives each view the layout params a parent would; a TextView that was laid out needs
	 * them when its text is set again.
	 */
	private View getItem(int index) {
		View view = adapter.getItem(index, itemView, null);
		if (view != null) {
			if (view.getLayoutParams() == null)
				view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			itemView = view;
		}
		return view;
	}

	/**
	 * The adapter's view of an item, measured to the given width and the row height. Null for no
	 * such item.
	 */
	private View getMeasuredItem(int index, int width) {
		View view = getItem(index);
		if (view == null)
			return null;
		view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
		view.layout(0, 0, width, itemHeight);
		return view;
	}

	/**
	 * Measures every item at its natural size: the tallest gives the row height, the widest the
	 * wheel's wished width.
	 */
	private int measureItems() {
		int width = 0, height = 0;
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getItemsCount(); i++) {
			View view = getItem(i);
			if (view == null)
				continue;
			view.measure(unspecified, unspecified);
			width = Math.max(width, view.getMeasuredWidth());
			height = Math.max(height, view.getMeasuredHeight());
		}
		int padding = (int) (ITEM_PADDING_DP * getResources().getDisplayMetrics().density);
		if (height == 0)
			height = (int) (24 * getResources().getDisplayMetrics().density);
		itemHeight = height + 2 * padding;
		return width + 2 * padding;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int itemsWidth = measureItems();
		int width = Math.max(itemsWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
		int height = Math.max(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
				getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		if (count == 0)
			return;
		if (itemHeight == 0)
			measureItems();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;
		int middleTop = centerY - itemHeight / 2;

		// One extra row either side so a row sliding in during a drag is already drawn.
		int rows = VISIBLE_ITEMS / 2 + 1;
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		for (int row = -rows; row <= rows; row++) {
			int index = currentItem + row;
			if (cyclic)
				index = ((index % count) + count) % count;
			else if (index < 0 || index >= count)
				continue;
			View view = getMeasuredItem(index, width);
			if (view == null)
				continue;
			canvas.save();
			canvas.translate(getPaddingLeft(), middleTop + row * itemHeight + dragOffset);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.restore();

		// Lines around the middle row mark the selection; the outer rows fade towards the edges.
		canvas.drawLine(0, middleTop, getWidth(), middleTop, linePaint);
		canvas.drawLine(0, middleTop + itemHeight, getWidth(), middleTop + itemHeight, linePaint);
		topShade.setBounds(0, 0, getWidth(), middleTop);
		topShade.draw(canvas);
		bottomShade.setBounds(0, middleTop + itemHeight, getWidth(), getHeight());
		bottomShade.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0 || itemHeight == 0)
			return false;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragOffset = 0;
			// Keeps a scrolling parent from taking the vertical drag.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			dragOffset += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down brings the items above into the middle: each half row of travel
			// past the middle steps one item, so the rows follow the finger.
			while (dragOffset > itemHeight / 2f) {
				if (!cyclic && currentItem == 0)
					break;
				dragOffset -= itemHeight;
				setCurrentItem(currentItem - 1);
			}
			while (dragOffset < -itemHeight / 2f) {
				if (!cyclic && currentItem == getItemsCount() - 1)
					break;
				dragOffset += itemHeight;
				setCurrentItem(currentItem + 1);
			}
			// At the end of a non-cyclic wheel the rows do not follow the finger any further.
			if (!cyclic && ((currentItem == 0 && dragOffset > 0)
					|| (currentItem == getItemsCount() - 1 && dragOffset < 0)))
				dragOffset = 0;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The wheel settles on the whole item now in the middle.
			dragOffset = 0;
			invalidate();
			return true;
		}
		return true;
	}
}
