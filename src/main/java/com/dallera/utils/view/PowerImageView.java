/*
 * Shows an animated image in an image view when its attributes name a resource that Movie can
 * decode. The constructor gets that resource id from readResourceId, decodes a Movie, and reads
 * the pixel size by decoding the same resource as a Bitmap. onMeasure then uses that size, and
 * onDraw draws the frame for the current uptime and invalidates straight away, so drawing repeats
 * continuously. With no movie, it behaves as a plain image view.
 */
package com.dallera.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dallera.R;

import java.io.InputStream;
import java.lang.reflect.Field;

public class PowerImageView extends AppCompatImageView implements
		View.OnClickListener {

	private Movie movie;
	private long startTime;

	private int width;
	private int height;

	public PowerImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PowerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.PowerImageView);
		// readResourceId recycles ta, so ta must not be used after this call.
		int resourceId = readResourceId(ta, context, attrs);
		if (resourceId != 0) {
			InputStream is = getResources().openRawResource(resourceId);
			movie = Movie.decodeStream(is);
			if (movie != null) {
				// The resource is opened a second time because Movie.decodeStream consumed the
				// first stream.
				Bitmap b = BitmapFactory.decodeStream(getResources().openRawResource(resourceId));
				width = b.getWidth();
				height = b.getHeight();
				b.recycle();
			}

		}
	}

	/**
	 * Reads the resource id of the attribute through the TypedArray's
	 * private "mValue" field, then recycles the array.
	 */
	private int readResourceId(TypedArray ta, Context context, AttributeSet att) {
		int resourceId = 0;
		try {
			Field field = TypedArray.class.getDeclaredField("mValue");
			field.setAccessible(true);
			TypedValue value = (TypedValue) field.get(ta);
			resourceId = value.resourceId;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ta != null) {
				ta.recycle();
			}
		}
		return resourceId;
	}

	/**
	 * 绘制Movie
	 * 
	 * @param canvas
	 * @return 是否循环了一遍
	 */
	private boolean drawMovie(Canvas canvas) {
		long curTime = SystemClock.uptimeMillis();

		if (startTime == 0) {
			startTime = curTime;
		}

		int duration = movie.duration();
		if (duration == 0) {
			duration = 1000;
		}

		// Frame time wraps at the duration: with a 1000 ms duration and 1200 ms elapsed, frame 200
		// is drawn.
		int relTime = (int) ((curTime - startTime) % duration);

		movie.setTime(relTime);

		movie.draw(canvas, 0, 0);

		if ((curTime - startTime) >= duration) {
			// Clearing startTime makes the next call restart timing from that moment, so each
			// completed loop is reported once.
			startTime = 0;
			return true;
		}

		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == this.getId()) {
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			super.onDraw(canvas);
		} else {

			drawMovie(canvas);
			// Invalidating from inside onDraw queues the next frame, which keeps the animation
			// running.
			invalidate();

		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (movie != null) {
			// The measured size comes from the decoded bitmap, whatever the parent's measure specs
			// were.
			setMeasuredDimension(width, height);
		}
	}

}
