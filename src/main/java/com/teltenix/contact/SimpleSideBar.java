/*
 * Divides its height into 27 equal slots, A to Z then #. It draws each letter in its slot and maps
 * a touch's y position to the slot beneath it. touchedIndex remembers the last letter reported, so
 * a finger staying within one slot reports only once. Any action other than down or move resets
 * it, so the next touch reports again.
 */
package com.teltenix.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter bar beside the contact list. As the finger moves over it, each new letter it reaches
 * is reported to the listener.
 */
public class SimpleSideBar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J",
			"K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private ContactTouchListener listener;
	private int touchedIndex = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SimpleSideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnContactTouchEvent(ContactTouchListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Text is 80% of a slot tall and its baseline sits a fifth of a slot above the slot's
		// bottom. For example, a 540 px view gives 20 px slots, 16 px text and B's baseline at 36.
		float slot = (float) getHeight() / LETTERS.length;
		paint.setTextSize(slot * 0.8f);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, slot * (i + 1) - slot * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// For example, on a 540 px bar, y=45 gives 45/540*27 = 2.25, so index 2, which is C.
			// The clamp keeps a finger dragged above or below the bar on A or #.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			index = Math.max(0, Math.min(LETTERS.length - 1, index));
			if (index != touchedIndex) {
				touchedIndex = index;
				if (listener != null) listener.onLetterChanged(LETTERS[index]);
			}
			break;
		default:
			touchedIndex = -1;
			break;
		}
		// Returning true for the down event is what makes the view receive the move events that
		// follow.
		return true;
	}
}
