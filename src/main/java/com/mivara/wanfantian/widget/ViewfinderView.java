/*
 * Draws a barcode-scanner overlay on top of the camera preview. It dims everything outside the
 * framing rectangle supplied by CameraManager. It then either paints a result bitmap into that
 * rectangle or draws green corner brackets, a scan-line image that steps down 5 px per frame, a
 * centred hint string and the candidate points collected through addPossibleResultPoint. Each
 * animated draw schedules a redraw of just the frame area 10 ms later, so the animation runs only
 * while no result bitmap is set. Points are drawn large on the frame after they arrive, then small
 * on the next frame via lastResultPoints.
 */
package com.mivara.wanfantian.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.mivara.wanfantian.R;
import com.mivara.wanfantian.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public final class ViewfinderView extends View
{
	/**
	 * Static, so every instance shares the value last written by any constructor; it scales the
	 * corner length and the hint text size.
	 */
	private static float density;
	/**
	 * Length of each corner arm in pixels, 15 dp; for example, density 2.0 gives 30 px.
	 */
	private int cornerLength;
	/**
	 * Top edge, in canvas pixels, of the moving scan line; seeded from frame.top on the first real
	 * draw and wrapped back there at the bottom.
	 */
	private int scanLineY = 0;
	private int frameBottom = 0;

	private Paint paint;
	private Bitmap resultBitmap;
	private final int maskColor;
	private final int resultColor;
	private final int resultPointColor;
	/**
	 * Points added since the last draw; onDraw swaps in a fresh set whenever this one is
	 * non-empty, so points added later land in the new set.
	 */
	private Collection possibleResultPoints;
	private Collection lastResultPoints;
	/**
	 * Stays false until the first onDraw that gets a non-null frame, which is when scanLineY can
	 * be seeded.
	 */
	boolean initialized;

	public ViewfinderView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		density = context.getResources().getDisplayMetrics().density;
		cornerLength = (int)(ViewfinderView.density * 15);

		paint = new Paint();
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		resultColor = resources.getColor(R.color.result_view);
		resultPointColor = resources.getColor(R.color.possible_result_points);
		// Initial capacity 5; the set grows if more points arrive before the next draw.
		possibleResultPoints = new HashSet(5);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		Rect frame = CameraManager.getInstance().getFramingRect();
		// With no framing rect nothing is drawn and the delayed redraw at the end is never
		// scheduled, so the overlay stays blank until something else invalidates the view.
		if (frame == null)
			return;
		if (!initialized)
		{
			initialized = true;
			scanLineY = frame.top;
			frameBottom = frame.bottom;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		// Draw the exterior (i.e. outside the framing rect) darkened
		paint.setColor(resultBitmap != null ? resultColor : maskColor);
		// Four strips cover above, left of, right of and below the frame; the +1 on right and
		// bottom leaves the frame's own last column and row uncovered, so the strips meet its
		// edges without overlap.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		if (resultBitmap != null)
		{
			// Draw the opaque result bitmap over the scanning rectangle
			paint.setAlpha(0xFF);
			// Paint still carries resultColor here; forcing alpha to 0xFF draws the bitmap fully
			// opaque at the frame's top-left.
			canvas.drawBitmap(resultBitmap, frame.left, frame.top, paint);
		}
		else
		{
			// Draw the green corner marks of the framing rectangle
			paint.setColor(0xff00ff00);
			// 左上
			canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + 5, paint);
			// Each corner is two bars 5 px thick and cornerLength long, one horizontal and one
			// vertical, sharing the corner pixel.
			canvas.drawRect(frame.left, frame.top, frame.left + 5, frame.top + cornerLength, paint);
			// 右上
			canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + 5, paint);
			canvas.drawRect(frame.right - 5, frame.top, frame.right, frame.top + cornerLength, paint);
			// 左下
			canvas.drawRect(frame.left, frame.bottom - 5, frame.left + cornerLength, frame.bottom, paint);
			canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + 5, frame.bottom, paint);
			// 右下
			canvas.drawRect(frame.right - cornerLength, frame.bottom - 5, frame.right, frame.bottom, paint);
			canvas.drawRect(frame.right - 5, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

			scanLineY += 5; // scanLineY的变化间接导致了扫描效果.
			// Wraps the line back to the top; for example, with top 100 and bottom 400 the line
			// reaches the bottom after 60 frames of +5.
			if (scanLineY >= frame.bottom) scanLineY = frame.top;
			Rect r = new Rect();
			r.left = frame.left;
			r.right = frame.right;
			r.top = scanLineY;
			// The line rect is 18 px tall and as wide as the frame, so it can hang up to 18 px
			// below frame.bottom just before wrapping.
			r.bottom = scanLineY + 18;
			// The null source rect scales the whole bitmap into r; the drawable is looked up from
			// resources on every frame.
			canvas.drawBitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.qrcode_scan_line)).getBitmap(), null, r, paint);

			paint.setColor(0xFFFFFFFF);
			paint.setTextSize(16.0f * density);
			String text = getResources().getString(R.string.scan_text);
			float textWidth = paint.measureText(text);
			// Centred horizontally on the canvas, with its baseline 30 dp below the frame's bottom
			// edge.
			canvas.drawText(text, (width - textWidth) / 2, (float)frame.bottom + 30.0f * density, paint);

			// Both fields are snapshotted before they are replaced, so this frame draws the sets
			// as they were on entry.
			Collection currentPossible = possibleResultPoints;
			Collection currentLast = lastResultPoints;
			if (currentPossible.isEmpty())
			{
				// With no new points the previous ones are dropped, so stale points show for at
				// most one extra frame.
				lastResultPoints = null;
			}
			else
			{
				// A new set collects the next frame's points, while the ones drawn now become the
				// last set for the next frame.
				possibleResultPoints = new HashSet(5);
				lastResultPoints = currentPossible;
				paint.setAlpha(0xFF);
				paint.setColor(resultPointColor);
				for (Iterator iter = currentPossible.iterator(); iter.hasNext();)
				{
					ResultPoint point = (ResultPoint)iter.next();
					// ResultPoint coordinates are relative to the frame, so they are offset by its
					// left and top; current points use radius 6 px.
					canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 6.0f, paint);
				}
			}
			// Points from the previous frame are drawn again with a 3 px radius.
			if (currentLast != null)
			{
				paint.setAlpha(127);
				paint.setColor(resultPointColor);
				for (Iterator iter = currentLast.iterator(); iter.hasNext();)
				{
					ResultPoint point = (ResultPoint)iter.next();
					canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), 3.0f, paint);
				}
			}

			// Redraws only the frame region after 10 ms; this loop is what animates the scan line
			// and picks up newly added points.
			postInvalidateDelayed(10L, frame.left, frame.top, frame.right, frame.bottom);
		}
	}

	/**
	 * Dropping the bitmap sends onDraw back to the animated branch; the explicit invalidate is
	 * needed because no delayed redraw is pending while the bitmap is shown.
	 */
	public void clearResultBitmap()
	{
		resultBitmap = null;
		invalidate();
	}

	/**
	 * Does not trigger a redraw itself; the point is picked up by the next pass of the 10 ms
	 * redraw loop.
	 */
	public void addPossibleResultPoint(ResultPoint point)
	{
		possibleResultPoints.add(point);
	}
}
