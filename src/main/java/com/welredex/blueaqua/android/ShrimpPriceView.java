/*
 * Draws a scrollable price table whose header row and first column stay fixed. setTableRows takes
 * row 0 as the header and cell 0 of each row as its label, and works out row heights, column
 * widths and the total content size. onDraw paints the body cells shifted by xOffset and yOffset
 * first. It then paints the header row, the first column and the corner over them, so the body
 * seems to slide beneath the fixed parts. onTouchEvent turns drags into calls to scroll, which
 * clamps the offsets to the content size and requests a redraw.
 */
package com.welredex.blueaqua.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ShrimpPriceView extends View {
	/**
	 * Pixels by which the body is shifted left and up; scroll keeps each between 0 and content
	 * size minus view size.
	 */
	private int xOffset = 0;
	private int yOffset = 0;
	/**
	 * Last touch position, used to turn each move event into a delta.
	 */
	private int _xTouch = 0;
	private int _yTouch = 0;
	private List<List<String>> tableRows;
	private int contentWidth;
	private int contentHeight;
	private int firstColumnWidth;
	private int columnWidth;
	private int rowHeight;
	private int firstRowHeight;
	private int columnCount;
	private int rowCount;
	/**
	 * Never changed in this class, so the fixed header and column are always drawn blue with white
	 * text.
	 */
	private boolean focus = true;
	/**
	 * Five density-independent pixels; at density 2.0 this is 10 px.
	 */
	private int padding;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * All three constructors start with an empty table, so onDraw can run before setTableRows and
	 * draw only the headers.
	 */
	public ShrimpPriceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		tableRows = new ArrayList<List<String>>();
		padding = (int) (5f * getResources().getDisplayMetrics().density);
	}
	public ShrimpPriceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		tableRows = new ArrayList<List<String>>();
		padding = (int) (5f * getResources().getDisplayMetrics().density);
	}
	public ShrimpPriceView(Context context) {
		super(context);
		tableRows = new ArrayList<List<String>>();
		padding = (int) (5f * getResources().getDisplayMetrics().density);
	}
	
	public void setTableRows(List<List<String>> tableRows) {
		this.tableRows = tableRows;
		
		// measuring
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(16f * getResources().getDisplayMetrics().scaledDensity);
		// The 16sp text size stands in for the line height; at scaledDensity 2.0 that is 32 px.
		int fontHeight = (int) (16f * getResources().getDisplayMetrics().scaledDensity);
	
		// With 32 px text and 10 px padding, the header row is 32*3+10 = 106 px and each body row
		// is 32*3/2+10 = 58 px.
		firstRowHeight = fontHeight * 3 + padding;
		rowHeight = fontHeight * 3 / 2 + padding;

		// The first column is at least wide enough for the two corner label lines, plus padding on
		// each side.
		firstColumnWidth = Math.max(
				(int) paint.measureText("Number of"), (int) paint.measureText("shrimp/kg")) 
				+ padding + padding;
		// Every data column gets the same width, sized to the sample text "999.99" plus padding on
		// both sides.
		int fontWidth = (int) paint.measureText("999.99");
		
		columnWidth = fontWidth + padding + padding;
		
		rowCount = tableRows.size();
		// Keeping at least one row lets the content height still include the header row when there
		// is no data.
		if (rowCount < 1) {
			rowCount = 1;
		}
		columnCount = 1;
		if (tableRows.size() > 0) {
			// Starting at row 1 means the header row affects neither columnCount nor the first
			// column width; in onDraw, header cells beyond columnCount are clipped.
			for (int row = 1; row < tableRows.size(); ++row) {
				List<String> rowData = tableRows.get(row);
				if (rowData.size() > columnCount) {
					columnCount = rowData.size();
				}
				if (rowData.size() > 0) {
					String data = rowData.get(0);
					int currentFirstColumnWidth = (int) paint.measureText(data) + padding + padding;
					if (currentFirstColumnWidth > firstColumnWidth) {
						firstColumnWidth = currentFirstColumnWidth;
					}
				}
			}
		}
		
		// Example: first column 150 px, 4 columns of 100 px each, giving 150 + 3*100 = 450 px of
		// content width.
		contentWidth = firstColumnWidth + (columnCount - 1) * columnWidth;
		contentHeight = firstRowHeight + (rowCount - 1) * rowHeight + 1;
		// postInvalidate lets this be called from any thread.
		postInvalidate();
	}
	
	/**
	 * Takes the whole size the parent offers whatever the content size; overflow is reached by
	 * scrolling.
	 */
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {	
		int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
	
	protected void onDraw (Canvas canvas) {
		canvas.save(Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		/*
		 * Draws contents
		 * 
		 * row in column order
		 */
		paint.setTypeface(Typeface.DEFAULT);
		paint.setTextSize(16f * getResources().getDisplayMetrics().scaledDensity);
		int fontHeight = (int) (16f * getResources().getDisplayMetrics().scaledDensity);
		
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.BLACK);
		
		//paint table content
		//row in column order
		for (int row = 1; row < rowCount; ++row) {
			List<String> rowData = tableRows.get(row);
			// A row may have fewer cells than the widest one, e.g. where cells are merged.
			for (int col = 1; col < Math.min(columnCount, rowData.size()); ++col) {
				String data = rowData.get(col);
				int y = firstRowHeight + ((row - 1) * rowHeight) - yOffset;
				int x = firstColumnWidth + ((col - 1) * columnWidth) - xOffset;
				
				// Text is centred across the cell, and its baseline sits half a font height below
				// the cell's middle to roughly centre it vertically.
				canvas.drawText(data, x + columnWidth / 2, y + rowHeight / 2 + fontHeight / 2, paint);
			}
		}
				
		//paint first row
		if (focus) {
			paint.setColor(0xFF0098C2);
		} else {
			paint.setColor(Color.WHITE);
		}
		// A full-width band that hides body cells scrolled up under the header row.
		canvas.drawRect(0, 0, getWidth(), firstRowHeight, paint);
		
		if (tableRows.size() > 0) {
			if (focus) {
				paint.setColor(Color.WHITE);
			} else {
				paint.setColor(Color.BLACK);
			}
			
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextAlign(Paint.Align.CENTER);
			List<String> rowData = tableRows.get(0);
			// Header cells follow xOffset to stay aligned with their columns but ignore yOffset,
			// so the row stays fixed vertically.
			for (int col = 1; col < Math.min(columnCount, rowData.size()); ++col) {
				String data = rowData.get(col);
				int y = 0;
				int x = firstColumnWidth + ((col - 1) * columnWidth) - xOffset;
				
				canvas.drawText(data, x + columnWidth / 2, y + firstRowHeight / 2 + fontHeight / 2, paint);
			}
		}
		
		//paint first column
		if (focus) {
			paint.setColor(0xFF0098C2);
		} else {
			paint.setColor(Color.WHITE);
		}
		// A full-height band that hides body cells scrolled left under the first column.
		canvas.drawRect(0, 0, firstColumnWidth, getHeight(), paint);
		
		if (rowCount > 1) {
			if (focus) {
				paint.setColor(Color.WHITE);
			} else {
				paint.setColor(Color.BLACK);
			}
			
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setTextAlign(Paint.Align.CENTER);
			
			for (int row = 1; row < rowCount; ++row) {
				List<String> rowData = tableRows.get(row);
				
				// Rows with no cells get an empty label.
				String data = rowData.size() > 0 ? rowData.get(0) : "";
				// Labels follow yOffset to stay level with their rows but ignore xOffset.
				int y = firstRowHeight + ((row - 1) * rowHeight) - yOffset;
				int x = 0;
				
				canvas.drawText(data, x + firstColumnWidth / 2, y + rowHeight / 2 + fontHeight / 2, paint);
			}
		}
		
		//paint top left content
		if (focus) {
			paint.setColor(0xFF0098C2);
		} else {
			paint.setColor(Color.WHITE);
		}
		// The corner is painted last so that neither band can cover it.
		canvas.drawRect(0, 0, firstColumnWidth, firstRowHeight, paint);
		
		if (focus) {
			paint.setColor(Color.WHITE);
		} else {
			paint.setColor(Color.BLACK);
		}
		
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setTextAlign(Paint.Align.CENTER);
		String data = "Number of";
		int y = 0;
		int x = 0;
		// The two corner lines have baselines at the cell's middle and one font height below it.
		canvas.drawText(data, x + firstColumnWidth / 2, y + firstRowHeight / 2, paint);
		data = "shrimp/kg";
		canvas.drawText(data, x + firstColumnWidth / 2, y + firstRowHeight / 2  + fontHeight, paint);

		
		//draws vertical lines
		paint.setColor(Color.GRAY);
		// One line sits at the right edge of each data column; lines at or left of the first
		// column's edge are skipped so they do not cross the fixed column.
		for (int col = 1; col < columnCount; ++col) {
			x = firstColumnWidth + (columnWidth * col) - xOffset;
			if (x > firstColumnWidth) {
				canvas.drawLine(x, 0, x, getHeight(), paint);
			}
		}
		
		//draws horizontal lines
		paint.setColor(Color.GRAY);
		// One line sits at the bottom of each body row, and only those below the header row are
		// drawn.
		for (int row = 1; row < rowCount; ++row) {
			y = firstRowHeight + (rowHeight * row) - yOffset;
			if (y > firstRowHeight) {
				canvas.drawLine(0, y, getWidth(), y, paint);
			}
		}
		
		//draws border line
		paint.setColor(Color.BLACK);
		canvas.drawLine(0, 0, 0, getHeight(), paint);
		canvas.drawLine(firstColumnWidth, 0, firstColumnWidth, getHeight(), paint);
		paint.setColor(Color.BLACK);
		canvas.drawLine(0, 0, getWidth(), 0, paint);
		canvas.drawLine(0, firstRowHeight, getWidth(), firstRowHeight, paint);
		
		canvas.restore();
	}
	
	public boolean onTouchEvent(MotionEvent touchevent) {
		switch (touchevent.getAction()) {
		// Returning true on ACTION_DOWN makes the view receive the following move events.
		case MotionEvent.ACTION_DOWN:
			// remembers the trajectory
			_xTouch = (int) touchevent.getX();
			_yTouch = (int) touchevent.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The delta is negated: dragging the finger from x 300 to 260 calls scroll(40, ...),
			// which moves the content left along with the finger.
			boolean result = scroll(-((int) touchevent.getX() - _xTouch), - ((int) touchevent.getY() - _yTouch));
		    _xTouch = (int) touchevent.getX();
		    _yTouch = (int) touchevent.getY();
		    return result;
		case (MotionEvent.ACTION_UP) :
			return true;
		}
		// Other actions are handled by the default View behaviour.
		return super.onTouchEvent(touchevent);
	}
	
	private boolean scroll(int xScroll, int yScroll) {
		int oldXoffset = xOffset;
		int oldYoffset = yOffset;
		
		xOffset += xScroll;
		yOffset += yScroll;
		
		// The upper clamp runs before the lower one, so when the content is smaller than the view
		// the negative limit is then raised to 0. Example: content 450, width 300 gives a maximum
		// of 150, so an offset of 140 plus a move of 40 ends at 150.
		if (xOffset > (contentWidth - getWidth())) {
			xOffset = contentWidth - getWidth();
		}
		
		if (yOffset > (contentHeight - getHeight())) {
			yOffset = contentHeight - getHeight();
		}
		
		if (xOffset < 0) {
			xOffset = 0;
		}
		
		if (yOffset < 0) {
			yOffset = 0;
		}
		
		// Only a real change of offset triggers a redraw and counts as handled.
		if (oldXoffset != xOffset || oldYoffset != yOffset) {
			postInvalidate();
			return true;
		} else {
			return false;
		}
	}
}
