/*
 * Draws a 24-slot bar chart of integer values on a fixed 0 to 100 scale, starting at a chosen
 * index into a longer series. The owner supplies the series with setValues and the labels with
 * setXlabel, then calls update to pick the first slot and report how many trailing entries hold no
 * data. update turns that count into a red marker length and requests a redraw. onDraw reads
 * values and labels from startHour to startHour + 23, so both arrays must reach that far.
 */
package com.draronor.turkeyhunt.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.draronor.turkeyhunt.R;

public class PrecipitationGraph extends ImageView {
	private static final int GRAPH_POINT_WIDTH = 16;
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
    private static final int Y_HATCH_CNT = 11;
    
    private TextPaint textPaint;
    private TextPaint textPaintMph;
	private int strokeColor = Color.rgb(14, 224, 54);
	private boolean valueSet = true;
	private boolean visibility = true;
	
	public static boolean BAR = true;
	public static boolean LINE = false;
	/**
	 * Static, so every instance shares one value. update rewrites it, and onDraw draws the red
	 * no-data segment only when it is between 1 and 24.
	 */
	private static int OFFSET = 0; // end of X axis No data offset in hours
	/**
	 * Starts as 72 zeros, so a graph drawn before setValues shows ticks but no bars.
	 */
	private int[] values = new int[72];
	private String[] xlabel = new String[72];
	private Path path;
	private Path pathFill;
	private int startHour;

	
	public PrecipitationGraph(Context context) {
		super(context);
		init();
	}

	public PrecipitationGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PrecipitationGraph(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Keeps the caller's array and does not redraw, so the new values appear at the next draw,
	 * such as the one update requests.
	 */
	public void setValues(int[] values) {
		this.values = values;
	}

	public boolean isValueSet() {
		return valueSet;
	}

	public String[] getXlabel() {
		return xlabel;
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
		paintFill.setStyle(Paint.Style.FILL);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(getResources().getDimension(R.dimen.graph_yaxis_text_size));
        textPaint.setTypeface(Typeface.DEFAULT);
        
        textPaintMph = new TextPaint();
        textPaintMph.setAntiAlias(true);
        textPaintMph.setColor(Color.WHITE);
        textPaintMph.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaintMph.setTextAlign(Paint.Align.CENTER);
        textPaintMph.setTextSize(getResources().getDimension(R.dimen.graph_text_size));
        textPaintMph.setTypeface(Typeface.DEFAULT);

		// Gives every default label a space, so onDraw has text for each even slot before
		// setXlabel is called.
		for (int i = 0; i < xlabel.length; i++)
			xlabel[i] = " ";
        
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (valueSet && visibility) {
			float maxY = getMax();

			// Bars use 90% of the height above the bottom margin, so a value of 100 stops just
			// short of the top.
			float graphheight = 0.90f * (getHeight() - BOTTOM_MARGIN);
			// Divides the plot width by 23 and rounds, so 24 slots overrun the right margin by
			// about one slot; the X axis below is extended by x_hatch to match. A 460-pixel plot
			// width gives 20-pixel slots ending at 480.
			float _x_hatch = (getWidth() - LEFT_MARGIN- RIGHT_MARGIN)/((float) X_HATCH_CNT);
			int x_hatch = Math.round(_x_hatch);

			// Draw bars
			for (int i = 0; i < 24; i++) {
				int x0 = LEFT_MARGIN + i * x_hatch;
				int yStart = getHeight() - BOTTOM_MARGIN;
				int yLegend = yStart - 8;
				// The value is an int but maxY is a float, so the ratio keeps its fraction. With
				// graphheight 180, a value of 35 gives a bar 63 pixels tall.
				int y0 = getHeight() - BOTTOM_MARGIN
						- Math.round(graphheight
								* (values[startHour + i]  / (maxY)));

				// Zero and negative values get only the tick. The fill is painted before the
				// outline so the stroke stays on top.
				if (values[startHour + i] > 0) {
					canvas.drawRect(x0, y0, x0 + x_hatch, getHeight() - BOTTOM_MARGIN, paintFill);
					canvas.drawRect(x0, y0, x0 + x_hatch, getHeight() - BOTTOM_MARGIN, paintGraph);
				}

				// Draw X axis divisions
				canvas.drawLine(LEFT_MARGIN + i * x_hatch + x_hatch / 2, yStart, LEFT_MARGIN
						+ i * x_hatch + x_hatch / 2, yLegend, paintAxes);
			}

			for (int i = 0; i < 6; i++) {
				// Draw Y axis Legend
				int x0 = LEFT_MARGIN - 8;
				int x1 = LEFT_MARGIN;
				// Ticks at 0, 20, ... 100 use the same scale as the bars, so the 100 tick sits
				// graphheight above the baseline.
				int y0 = getHeight() - BOTTOM_MARGIN - Math.round(((20*i) / maxY) * graphheight);
				canvas.drawLine(x0, y0, x1, y0, paintAxes);
				canvas.drawText(20*i + "", x0 - textPaint.measureText((20*i) + "") / 3, y0 + textPaint.getTextSize() / 2, textPaint);
			}

			// Draw X and Y axes
			canvas.drawLine(LEFT_MARGIN, getHeight() - BOTTOM_MARGIN, getWidth()
					- RIGHT_MARGIN + x_hatch, getHeight() - BOTTOM_MARGIN, paintAxes);
			canvas.drawLine(LEFT_MARGIN, getHeight() - BOTTOM_MARGIN, LEFT_MARGIN, TOP_MARGIN, paintAxes);

			// Draw no data Line if needed
			if (OFFSET > 0 && OFFSET <= 24) {
				// The marker covers the last OFFSET slots along the baseline; OFFSET 7 with
				// 20-pixel slots runs from LEFT_MARGIN + 340 to LEFT_MARGIN + 480.
				canvas.drawLine(LEFT_MARGIN + x_hatch * (24 - OFFSET), getHeight() - BOTTOM_MARGIN, LEFT_MARGIN + x_hatch * 24, getHeight() - BOTTOM_MARGIN,
						paintNoData);
			}

			// X axis interval labels
			for (int i = 0; i < 24; i++) {
				int x0 = LEFT_MARGIN + i * x_hatch;
				int yStart = getHeight() - BOTTOM_MARGIN;
				// Draw X-axis labels
				if ( i % 2 == 0) {
				canvas.drawText(xlabel[startHour + i], x0 + x_hatch / 2, yStart + textPaint.getTextSize() , textPaint);
				}
			}

			path.reset();
			pathFill.reset();
		
		}
	}

    private float getMax() {
        return 100f;
    }
	
    private float getMin() {
        float smallest = Float.MAX_VALUE;
        for (int i = 0; i < values.length; i++) {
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
	 * gives 45 + 24 - 62 = 7, and start 62 or later gives 24.
	 */
	public void update(int hour, int start, int offset){
		startHour = start;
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
