/*
 * Plays an animated image through android.graphics.Movie, loaded from a raw resource named in a
 * styled attribute, from setMovieResource, or from setMovie. onMeasure scales the movie to fill
 * the available width and keeps its aspect ratio. onLayout centres it. onDraw picks a frame from
 * the elapsed uptime and keeps requesting redraws while the view is visible and not paused. The
 * visibility callbacks update the shared visible flag that gates those redraws. setPaused moves
 * startTime so that playback resumes from the frame it was held on.
 */
package com.dallera.utils.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.dallera.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MyGiftView extends View {

	private Movie movie;

	private long startTime;
	private int giftResId;
	/**
	 * Position within the movie in milliseconds, updated on each animated frame and by
	 * setMovieTime.
	 */
	private int movieTime = 0;

	private int viewWidth;
	private int viewHeight;
	private float scale;
	private float offsetX;
	private float offsetY;

	/**
	 * Gates the redraw loop and is written by onLayout and all three visibility callbacks.
	 */
	private boolean visible = true;

	/* 暂停播放 */
	private volatile boolean paused = false;

	public MyGiftView(Context context) {
		this(context, null);
	}

	public MyGiftView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MyGiftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs, defStyle);
	}

	@SuppressLint({ "NewApi" })
	private void invalidateIfVisible() {
		if (visible) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// Schedules the redraw for the next animation frame instead of immediately.
				postInvalidateOnAnimation();
			} else {
				invalidate();
			}
		}
	}

	@SuppressLint("NewApi")
	private void init(Context context, AttributeSet attrs, int defStyle) {
		// Movie drawing does not animate with hardware acceleration, so
		// render in software mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		final TypedArray themedAttributes = context.obtainStyledAttributes(
				attrs, R.styleable.MyGiftView, defStyle,
				R.style.Widget_MyGiftView);
		// Indexes 0 and 1 read the first two entries of the MyGiftView styleable; -1 means no
		// resource was given.
		giftResId = themedAttributes.getResourceId(0, -1);
		paused = themedAttributes.getBoolean(1, false);

		themedAttributes.recycle();

		// With no resource the movie stays null, so the view measures to its minimum size and
		// draws nothing.
		if (giftResId != -1) {
			byte[] gif = this.getGiftBytes();
			movie = Movie.decodeByteArray(gif, 0, gif.length);
		}
	}

	/**
	 * Draw the current frame, scaled and centered
	 * 
	 * @param canvas
	 */
	private void drawFrame(final Canvas canvas) {
		movie.setTime(movieTime);
		canvas.save(Canvas.MATRIX_SAVE_FLAG);
		canvas.scale(scale, scale);
		// The offsets are divided by scale because the canvas is already scaled: an offsetX of 20
		// at scale 2 becomes 10, which lands at 20 on screen.
		movie.draw(canvas, offsetX / scale, offsetY / scale);
		canvas.restore();
	}

	/**
	 * Calculate current animation time
	 */
	private void updateMovieTime() {
		final long now = SystemClock.uptimeMillis();

		if (startTime == 0) {
			startTime = now;
		}

		final int movieDuration = movie.duration();

		// The modulo makes playback loop, so 2500 ms elapsed on a 1000 ms movie gives a frame time
		// of 500. A duration of 0 falls back to 1000 so the modulo never divides by zero.
		movieTime = (int) ((now - startTime) % (movieDuration == 0 ? 1000
				: movieDuration));
	}

	/**
	 * Get Gift data into byte
	 */
	private byte[] getGiftBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = this.getResources().openRawResource(giftResId);
		int n;
		byte[] buff = new byte[1024];
		try {
			// Copies the resource in 1024-byte chunks; after an IOException, the bytes read so far
			// are returned.
			while ((n = in.read(buff, 0, buff.length)) != -1) {
				out.write(buff, 0, n);
			}
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return out.toByteArray();
	}

	public Movie getMovie() {
		return movie;
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		if (movie != null) {
			if (!paused) {
				updateMovieTime();
				drawFrame(canvas);
				invalidateIfVisible();
			} else {
				// No invalidation is requested while paused, so the frame at movieTime stays on
				// screen until something else triggers a redraw.
				drawFrame(canvas);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// Half the difference between the laid-out size and the measured size, which centres the
		// scaled movie.
		offsetX = (this.getWidth() - viewWidth) / 2.0f;
		offsetY = (this.getHeight() - viewHeight) / 2.0f;
		visible = getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie != null) {
			final int imageWidth = movie.width();
			final int imageHeight = movie.height();
			final int desiredWidth = View.MeasureSpec.getSize(widthMeasureSpec);

			// This equals desiredWidth / imageWidth, so a 200 px wide movie in a 400 px width gets
			// scale 2 and twice its height. The height spec is ignored.
			scale = 1f / ((float) imageWidth / (float) desiredWidth);
			viewWidth = desiredWidth;
			viewHeight = (int) (imageHeight * scale);

			setMeasuredDimension(viewWidth, viewHeight);
		} else {
			setMeasuredDimension(getSuggestedMinimumWidth(),
					getSuggestedMinimumHeight());
		}
	}

	@Override
	@SuppressLint("NewApi")
	public void onScreenStateChanged(final int screenState) {
		super.onScreenStateChanged(screenState);
		visible = screenState == SCREEN_STATE_ON;
		invalidateIfVisible();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		visible = visibility == View.VISIBLE;
		invalidateIfVisible();
	}

	@Override
	protected void onWindowVisibilityChanged(final int visibility) {
		super.onWindowVisibilityChanged(visibility);
		visible = visibility == View.VISIBLE;
		invalidateIfVisible();
	}

	public void setMovie(final Movie movie) {
		this.movie = movie;
		// A new movie can change the measured size, so a new layout pass is requested.
		requestLayout();
	}

	public void setMovieResource(final int movieResId) {
		this.giftResId = movieResId;
		byte[] gif = this.getGiftBytes();
		movie = Movie.decodeByteArray(gif, 0, gif.length);
		requestLayout();
	}

	public void setMovieTime(final int time) {
		movieTime = time;
		invalidate();
	}

	/**
	 * Sets whether the movie is paused or not.
	 * 
	 * @param paused
	 *            - true if you want to pause the animation, otherwise false.
	 */
	public void setPaused(final boolean paused) {
		this.paused = paused;
		if (!paused) {
			// Backdates startTime by the held position so updateMovieTime continues from it. For
			// example, paused at 300 and resumed at uptime 5000 gives startTime 4700.
			startTime = SystemClock.uptimeMillis() - movieTime;
		}
		invalidate();
	}
}
