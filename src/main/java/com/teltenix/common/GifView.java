/*
 * Draws a Movie decoded from a raw resource, measured to the movie's own size when one is set, and
 * picks each frame from the uptime clock at draw time. The constructor reads the gif and paused
 * attributes. setMovie resets the start time so playback begins again at the first frame. Unless
 * paused, onDraw schedules the next redraw itself.
 */
package com.teltenix.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.teltenix.StyleableIds;

/**
 * The loading animation: plays a GIF resource in a loop. A null movie draws nothing, which is
 * also how the animation is stopped.
 */
public class GifView extends View {
	private Movie movie;
	/**
	 * Zero means not started yet; the first onDraw after setMovie records the current uptime here.
	 */
	private long movieStart = 0;
	private boolean paused;

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, StyleableIds.CustomTheme[StyleableIds.CustomTheme_gifViewStyle]);
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.GifView, defStyle, 0);
		int gifId = array.getResourceId(StyleableIds.GifView_gif, 0);
		paused = array.getBoolean(StyleableIds.GifView_paused, false);
		array.recycle();
		if (gifId != 0) setMovieResource(gifId);
	}

	public void setMovieResource(int id) {
		setMovie(Movie.decodeStream(getResources().openRawResource(id)));
	}

	public void setMovie(Movie movie) {
		this.movie = movie;
		movieStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			// resolveSize keeps the movie's own width and height unless the parent's measure spec
			// limits them.
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec),
					resolveSize(movie.height(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) return;
		long now = SystemClock.uptimeMillis();
		if (movieStart == 0) movieStart = now;
		// A movie reporting no duration would make the modulo below divide by zero, so it loops as
		// if it lasted one second. For example, 2500 ms after start with a 1000 ms movie shows
		// time 500.
		int duration = movie.duration() > 0 ? movie.duration() : 1000;
		if (!paused) movie.setTime((int) ((now - movieStart) % duration));
		movie.draw(canvas, 0, 0);
		// Posting the next frame from inside onDraw keeps the loop running. When paused, the frame
		// is not advanced and no further redraw is asked for.
		if (!paused) postInvalidateOnAnimation();
	}
}
