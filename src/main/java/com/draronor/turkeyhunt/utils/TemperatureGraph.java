/*
 * Draws 24 hours of float readings as a line with shading beneath it, on a Y scale fitted to the
 * readings in view, and lets the user drag sideways to scroll a longer series. The owner passes
 * the series to setValues and the labels to setXlabel, then calls update with the first hour and
 * the count of trailing no-data entries. update also stores that start as the lowest hour a drag
 * may reach. onTouchEvent moves startHour and requests a redraw, and onDraw, getMax and getMin all
 * read the 24 entries from startHour on.
 */
package com.draronor.turkeyhunt.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.draronor.turkeyhunt.R;

public class TemperatureGraph extends ImageView {
	private static int touchedSegment = -1;
	private Paint paintGraph;
	private Paint paintFill;
	private Paint paintAxes;
	private Paint paintLine;
	private Paint paintNoData;
	
	// Space around the graph
	private final int LEFT_MARGIN = (int) getResources().getDimension(R.dimen.graph_left_margin);
    private final int RIGHT_MARGIN = (int) getResources().getDimension(R.dimen.graph_right_margin);
    private final int BOTTOM_MARGIN = (int) getResources().getDimension(R.dimen.graph_bottom_margin_twelve);
    private static final int TOP_MARGIN = 0;
    // The number of hatches on the axes.
    private static final int X_HATCH_CNT = 23;
    /**
     * Static and overwritten on every draw with the count of 10-unit steps between the rounded
     * minimum and maximum; it only picks the label step.
     */
    private static int Y_HATCH_CNT = 11;
    private float MIN_SCALE = 0.90f;
    
    private TextPaint textPaint;
    private TextPaint textPaintMph;
	private int strokeColor = Color.rgb(14, 224, 54);
	private int presentHour = 0;
	private boolean valueSet = true;
	private boolean visibility = true;
	private static final int GRAPH_POINT_WIDTH = 16;
	public static boolean BAR = true;
	public static boolean LINE = false;
	private int oldRawX;
	/**
	 * Set only by update; a drag cannot take startHour below it.
	 */
	private int oldStartHour;
	/**
	 * Static, so every instance shares it. A drag leaves it alone, so the no-data marker stays
	 * where the last update put it.
	 */
	private static int OFFSET = 0; // end of X axis No data offset in hours
	private float[] values = new float[72];
	private String[] xlabel = new String[72];
	private Path path;
	private Path pathFill;
	private int startHour;

	public TemperatureGraph(Context context) {
		super(context);
		init();
	}

	public TemperatureGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TemperatureGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setValues(float[] values) {
		this.values = values;
		valueSet = true;
	}

	public boolean isValueSet() {
		return valueSet;
	}

	public void setXlabel(String[] xlabel) {
		this.xlabel = xlabel;
	}

	public void init() {
		paintGraph = new Paint();
		paintFill = new Paint();
		paintAxes = new Paint();
		paintLine = new Paint();
		paintNoData = new Paint();
		textPaint = new TextPaint();
		textPaintMph = new TextPaint();
		path = new Path();
		pathFill = new Path();

		paintAxes.setColor(Color.BLACK);
		paintAxes.setAntiAlias(true);
		paintAxes.setStrokeWidth((int)getResources().getDimension(R.dimen.graph_axes_width));
		paintAxes.setStyle(Paint.Style.STROKE);
		
		paintLine.setColor(Color.RED);
		paintLine.setStyle(Paint.Style.FILL_AND_STROKE);
		paintLine.setStrokeWidth((int)getResources().getDimension(R.dimen.graph_red_line_width));
		
		paintNoData.setColor(Color.RED);
		paintNoData.setAntiAlias(true);
		paintNoData.setStrokeWidth((int)getResources().getDimension(R.dimen.graph_axes_width));
		paintNoData.setStyle(Paint.Style.STROKE);
		
		paintGraph.setColor(strokeColor);
		paintGraph.setAntiAlias(true);
		paintGraph.setStrokeWidth((int)getResources().getDimension(R.dimen.graph_path_width));
		paintGraph.setStyle(Paint.Style.STROKE);

		paintFill.setColor(Color.rgb(190, 190, 170));
		paintFill.setAntiAlias(true);
		paintFill.setAlpha(180);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimension(R.dimen.graph_yaxis_text_size));
        textPaint.setTypeface(Typeface.DEFAULT);

		for (int i = 0; i < xlabel.length; i++)
			xlabel[i] = " ";
        
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While hidden or without data the event is still consumed, so nothing scrolls.
		if (!(valueSet && visibility))
			return true;
		Matrix matrix = getImageMatrix();
		// This local array shadows the field, which is why the clamp below uses this.values; the
		// matrix numbers it holds feed only the ACTION_UP log line.
		float[] values = new float[9];
		float globalX = 0;
		float globalY = 0;
		float width = 0;
		float height = 0;
		if (matrix != null) {
			matrix.getValues(values);
			globalX = values[2];
			globalY = values[5];
			width = values[Matrix.MSCALE_X]
					* (getWidth() - LEFT_MARGIN - RIGHT_MARGIN);
			height = values[Matrix.MSCALE_Y] * getHeight();
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			oldRawX = (int) event.getRawX();
			
			break;
		case MotionEvent.ACTION_MOVE:
			
			int x = (int) event.getRawX();
			
			// Scroll one hour per 10 pixels of horizontal drag
			if (x > oldRawX+ 10 ) {
				startHour++;
				oldRawX = x;
			}
			else if (x < oldRawX - 10) {
				startHour--;
				oldRawX = x;
			}
			// The lower bound comes from update and the upper from the series length; with 72
			// values startHour stays at or below 48.
			if (startHour < oldStartHour) {
				startHour = oldStartHour;
			}
			// onDraw reads up to startHour + 23, so startHour stops where a full day still fits.
			if (startHour > this.values.length - 24)
				startHour = this.values.length - 24;	
			
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			Log.i("DRARONOR", "action UP" + event.getRawX() + "," + event.getRawY() + "," + globalX + "," + globalY + "," + width + "," + height);
		}

		return true;

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if((!valueSet ) || (presentHour >= 24) || !visibility)
			return;
		

			// Both extremes cover only the visible window. The marks below round them to multiples
			// of 10 with integer division, which truncates toward zero: readings from 32.5 to 57.3
			// give marks 20 and 60 and four steps, and a minimum of -3 gives (int)(-12) / 10 * 10
			// = -10.
			float maxY = getMax();
			float minY = getMin();

            // get max and min Y and the range.
            int maxYMark = (((int)(9 + maxY)/10) * 10) ;
            int minYMark = (((int)(minY - 9)/10) * 10) ;
            // Values all equal to 0 or a negative multiple of 10 (as the zeros before setValues) put
            // minYMark on maxY, which would leave no range to divide by.
            if (minYMark == maxY)
            	minYMark -= 10;
            Y_HATCH_CNT = (maxYMark - minYMark)/10;
			
			// Readings use 70% of the height above the bottom margin, leaving headroom above the
			// plotted range.
			float graphheight = 0.70f * (getHeight() - BOTTOM_MARGIN);
			float _x_hatch = (getWidth() - LEFT_MARGIN- RIGHT_MARGIN)/((float) X_HATCH_CNT);
			int x_hatch = Math.round(_x_hatch);
			// The label step grows with the span: 5 for up to 2 steps, 10 for 3 or 4, 15 for 5 to
			// 7, and 20 beyond. The 20-to-60 example uses 10 and labels 20, 30, 40, 50 and 60.
			int yScaleIncrement = 5;
			if (Y_HATCH_CNT > 2)
				yScaleIncrement = 10;
			if (Y_HATCH_CNT > 4)
				yScaleIncrement = 10 + 5;
			if (Y_HATCH_CNT > 7)
				yScaleIncrement = 10 + 10;
			// Draw Y axis Legend
			for (int i = minYMark; i < maxYMark + yScaleIncrement; i += yScaleIncrement ) {
				int x0 = LEFT_MARGIN - 8;
				int x1 = LEFT_MARGIN;
				// The scale divides by maxY rather than maxYMark, so the top label can sit above
				// the highest point.
				int y0 = getHeight() - BOTTOM_MARGIN - Math.round(((i - minYMark)/(maxY - minYMark)) * graphheight);
				canvas.drawLine(x0, y0, x1, y0, paintAxes);
				canvas.drawText(i + "", x0 - textPaint.measureText(i + "") / 3, y0 + textPaint.getTextSize() / 2, textPaint);
			}			
			
			// Draw temperature line
			path.moveTo(LEFT_MARGIN, getHeight() - BOTTOM_MARGIN
					- (((values[startHour + 0]-minYMark)/(maxY - minYMark)) * graphheight));
			// The first point, moved to above, sits on the Y axis, while points 1 to 23 - OFFSET
			// sit at slot centres. With OFFSET 7 the line ends at slot 16, leaving the no-data
			// slots empty.
			for (int i = 1; i < 24-OFFSET; i++) {
				int x = i * x_hatch + x_hatch / 2 + LEFT_MARGIN;
                float ratY = ((values[startHour+i]-minYMark)/(maxY - minYMark));
                float y = graphheight * ratY;
				path.lineTo(x, getHeight() - BOTTOM_MARGIN - y);				
			}	
			canvas.drawPath(path, paintGraph);
			
			
			// The outline starts on the baseline at the axis and climbs to the first reading. At
			// each later reading it drops to the baseline and returns before moving on, and it
			// ends on the baseline under the last drawn point, at slot 23 - OFFSET.
			pathFill.moveTo(LEFT_MARGIN, getHeight() - BOTTOM_MARGIN);
			pathFill.lineTo(LEFT_MARGIN, getHeight() - BOTTOM_MARGIN -
					(((values[startHour + 0 ]-minYMark)/(maxY - minYMark)) * graphheight));
			for (int i = 1; i < 24-OFFSET; i++) {
				int x0 = i * x_hatch + x_hatch / 2 + LEFT_MARGIN;
				int y0 = getHeight() - BOTTOM_MARGIN;
                float ratY = ((values[startHour+i]-minYMark)/(maxY - minYMark));
                float y = graphheight * ratY;

				pathFill.lineTo(x0, getHeight() - BOTTOM_MARGIN - y);
				pathFill.lineTo(x0, y0);
				pathFill.lineTo(x0, getHeight() - BOTTOM_MARGIN - y);			
			}
			pathFill.lineTo(LEFT_MARGIN + (23-OFFSET )* x_hatch + x_hatch / 2, getHeight() - BOTTOM_MARGIN);
			
			// Drawn after the line with alpha 180, so the shading lies over the line.
			canvas.drawPath(pathFill, paintFill);
			
			// Draw X and Y axes
			canvas.drawLine(LEFT_MARGIN, getHeight() - BOTTOM_MARGIN, getWidth()
					- RIGHT_MARGIN + x_hatch, getHeight() - BOTTOM_MARGIN, paintAxes);
			canvas.drawLine(LEFT_MARGIN, getHeight() - BOTTOM_MARGIN, LEFT_MARGIN, TOP_MARGIN, paintAxes);

			// Draw no data Line if needed
			if (OFFSET > 0 && OFFSET < 72) {
				// With OFFSET 7 and 20-pixel slots the marker runs along the baseline from
				// LEFT_MARGIN + 320 to LEFT_MARGIN + 460.
				canvas.drawLine(LEFT_MARGIN + x_hatch * (23 - OFFSET), getHeight() - BOTTOM_MARGIN, LEFT_MARGIN + x_hatch * 23, getHeight() - BOTTOM_MARGIN,
						paintNoData);
			}

			// X axis interval lines and labels
			for (int i = 0; i < 24 ; i++) {
				int x0 = LEFT_MARGIN + x_hatch / 2 + i * x_hatch;
				int yStart = getHeight() - BOTTOM_MARGIN;
				int yLegend = yStart - 8;
				// Draw X axis divisions
				canvas.drawLine(x0, yStart, x0, yLegend, paintAxes);
				
				 if ( i % 2 == 0) {
					 canvas.drawText(xlabel[startHour + i], x0, yStart + textPaint.getTextSize() , textPaint);
				 }
			}

			// Both paths are fields that moveTo and lineTo append to, so they are cleared here;
			// otherwise the next draw would repeat the old points.
			path.reset();
			pathFill.reset();
	}

    /**
     * Scans from startHour to the earlier of startHour + 24 and the series end. With 72 values,
     * start 40 scans 40 to 63 and start 50 scans 50 to 71. An empty window returns
     * -Float.MAX_VALUE.
     */
    private float getMax() {
        float largest = -Float.MAX_VALUE;
        int min;
        if (values.length - startHour > 24) {
        	min = startHour + 24;
        } else {
        	min = values.length;
        }
        for (int i = startHour; i < min; i++) {
            if (values[i] > largest) {
                largest = values[i];
            }
        }
        return largest;
    }
    
    /**
     * Same window as getMax; an empty window returns Float.MAX_VALUE.
     */
    private float getMin() {
        float smallest = Float.MAX_VALUE;
        int min;
        if (values.length - startHour > 24) {
        	min = startHour + 24;
        } else {
        	min = values.length;
        }
        for (int i = startHour; i < min; i++) {
            if (values[i] < smallest) {
                smallest = values[i];
            }
        }
        return smallest;
    }
    
	public void setInvisible() {
		visibility = false;
		invalidate();
	}

	public void setVisible() {
		visibility = true;
		invalidate();
	}
    
	/**
	 * Converts the trailing no-data count into how many of the 24 visible slots lie past the real
	 * data. With 72 values and offset 10 the real data ends at 62: start 30 gives 0, start 45
	 * gives 7, and start 62 or later gives 24.
	 */
	public void update(int hour, int start, int offset){
		startHour = start;
		oldStartHour = start;
		OFFSET = offset;
		 int actualData = values.length - OFFSET;
		 // If the start hour or start hour + 24 hours are within range of true
		 // data then allow scrolling of the graph. 
		 if (startHour + 24 < actualData)
			 OFFSET = 0; // Clear the No data Line
		 else if (startHour >= actualData)
			 OFFSET = 24; // Force range to all no data
		 else 
			 OFFSET = (startHour + 24) - actualData; // Position no data Line
		invalidate(); 
		
	}
	
}
