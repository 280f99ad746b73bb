/*
 * Shows one image from the app's assets, fitted inside the view, with pinch zoom and one-finger
 * drag. Its scale and centre can be read and set again so a recreated screen keeps the view.
 */
package com.draronor.turkeyhunt.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class SubsamplingScaleImageView extends View {
	/** The deepest zoom, as a multiple of the scale that fits the whole image in the view. */
	private static final float MAX_ZOOM = 5f;

	private Bitmap bitmap;
	/**
	 * View px per image px, and the view position of the image's top-left corner.
	 */
	private float scale = 0f;
	private float translateX, translateY;
	/** True once the image has been placed in a laid-out view. */
	private boolean ready = false;

	/** Scale and centre asked for before the view could show them; applied at layout. */
	private float pendingScale;
	private PointF pendingCenter;

	private ScaleGestureDetector scaleDetector;
	private float lastX, lastY;
	private Matrix matrix = new Matrix();
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public SubsamplingScaleImageView(Context context) {
		this(context, null);
	}

	public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
	}

	/**
	 * Shows the named asset, fitted to the view.
	 * @throws IOException	the asset is missing or is not an image
	 */
	public void setImageAsset(String assetName) throws IOException {
		InputStream in = getContext().getAssets().open(assetName);
		Bitmap decoded;
		try {
			decoded = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (decoded == null)
			throw new IOException("Could not decode asset " + assetName);
		bitmap = decoded;
		ready = false;
		place();
		invalidate();
	}

	/**
	 * View px per image px; before the image is placed, the scale waiting to be applied (or 0).
	 */
	public float getScale() {
		if (!ready && pendingCenter != null)
			return pendingScale;
		return scale;
	}

	/**
	 * The image point, in image px, at the centre of the view; null until an image is shown in a
	 * laid-out view.
	 */
	public PointF getCenter() {
		if (!ready)
			return null;
		return new PointF((getWidth() / 2f - translateX) / scale, (getHeight() / 2f - translateY) / scale);
	}

	/**
	 * Zooms to the scale (view px per image px) with the image point center in the middle of the
	 * view. Before the view is laid out, it is kept and applied at layout.
	 */
	public void setScaleAndCenter(float scale, PointF center) {
		pendingScale = scale;
		pendingCenter = new PointF(center.x, center.y);
		place();
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new size keeps the image point in the middle and the scale (kept in the allowed range).
		if (ready && pendingCenter == null) {
			PointF center = new PointF((oldw / 2f - translateX) / scale, (oldh / 2f - translateY) / scale);
			pendingScale = scale;
			pendingCenter = center;
		}
		ready = false;
		place();
	}

	/**
	 * Once there is both an image and a size: fits the image, then applies a waiting scale and
	 * centre.
	 */
	private void place() {
		if (bitmap == null || getWidth() == 0 || getHeight() == 0)
			return;
		if (!ready) {
			scale = minScale();
			translateX = (getWidth() - bitmap.getWidth() * scale) / 2f;
			translateY = (getHeight() - bitmap.getHeight() * scale) / 2f;
			ready = true;
		}
		if (pendingCenter != null) {
			scale = Math.max(minScale(), Math.min(minScale() * MAX_ZOOM, pendingScale));
			translateX = getWidth() / 2f - pendingCenter.x * scale;
			translateY = getHeight() / 2f - pendingCenter.y * scale;
			pendingCenter = null;
			keepInView();
		}
	}

	/** The scale at which the whole image just fits in the view. */
	private float minScale() {
		return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
	}

	/**
	 * Scales by factor about the view point (focusX, focusY), within fit to MAX_ZOOM times fit.
	 */
	private void zoom(float factor, float focusX, float focusY) {
		if (!ready)
			return;
		float newScale = Math.max(minScale(), Math.min(minScale() * MAX_ZOOM, scale * factor));
		// The image point under the focus stays under it.
		translateX = focusX - (focusX - translateX) * newScale / scale;
		translateY = focusY - (focusY - translateY) * newScale / scale;
		scale = newScale;
		keepInView();
		invalidate();
	}

	/**
	 * Along each axis, an image smaller than the view is centred and a larger one leaves no gap at
	 * the edges.
	 */
	private void keepInView() {
		float width = bitmap.getWidth() * scale;
		float height = bitmap.getHeight() * scale;
		if (width <= getWidth())
			translateX = (getWidth() - width) / 2f;
		else
			translateX = Math.max(getWidth() - width, Math.min(0, translateX));
		if (height <= getHeight())
			translateY = (getHeight() - height) / 2f;
		else
			translateY = Math.max(getHeight() - height, Math.min(0, translateY));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!ready)
			return false;
		scaleDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// Drag on with the finger that stays down, from where it is now.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
				translateX += event.getX() - lastX;
				translateY += event.getY() - lastY;
				keepInView();
				invalidate();
			}
			lastX = event.getX();
			lastY = event.getY();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!ready)
			return;
		matrix.setScale(scale, scale);
		matrix.postTranslate(translateX, translateY);
		canvas.drawBitmap(bitmap, matrix, paint);
	}
}
