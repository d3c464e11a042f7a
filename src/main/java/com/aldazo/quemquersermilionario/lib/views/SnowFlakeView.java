/*
 * Animates snow by keeping a list of Flake positions that a repeating ValueAnimator moves on each
 * frame and onDraw paints. The animator's own value is never read; it only serves as a frame tick,
 * and motion comes from the wall-clock time between frames. resume starts the ticks and resets the
 * time base; pause cancels them.
 */
package com.aldazo.quemquersermilionario.lib.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.aldazo.quemquersermilionario.lib.R;

import java.util.ArrayList;

/**
 * Snow falling over the main screen in December. Flakes are made with Flake.createSnowFlake once
 * the view knows its width; each one that leaves the bottom starts again above the top.
 */
public class SnowFlakeView extends View {

	/**
	 * The number of flakes rebuilt on every size change.
	 */
	static final int NUM_FLOCOS = 30;

	final ArrayList<Flake> flocos = new ArrayList<Flake>();
	final Bitmap bitmap;
	final Matrix matrix = new Matrix();
	final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
	long tempoAnterior;

	public SnowFlakeView(Context context) {
		super(context);

		// Drawn into a bitmap, so the art may be a picture or a shape.
		Drawable floco = context.getResources().getDrawable(R.drawable.ven_snowflake);
		// A drawable with no intrinsic size, such as a shape without one, reports -1, so 64 px is
		// used instead.
		int largura = floco.getIntrinsicWidth() > 0 ? floco.getIntrinsicWidth() : 64;
		int altura = floco.getIntrinsicHeight() > 0 ? floco.getIntrinsicHeight() : 64;
		bitmap = Bitmap.createBitmap(largura, altura, Bitmap.Config.ARGB_8888);
		floco.setBounds(0, 0, largura, altura);
		floco.draw(new Canvas(bitmap));

		animator.setDuration(1000);
		// The 1 s duration only sets the cycle length; repeating INFINITE keeps the update
		// callbacks coming until cancel.
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Moves by the time since the last frame: speed is in px per second, rotation
				// speed in degrees per second.
				long agora = System.currentTimeMillis();
				// For example, 16 ms since the last frame and a speed of 200 px/s move a flake 3.2
				// px.
				float segundos = (agora - tempoAnterior) / 1000f;
				tempoAnterior = agora;

				for (Flake flake : flocos) {
					flake.y += flake.speed * segundos;
					flake.rotation += flake.rotationSpeed * segundos;
					// Once a flake's top passes the bottom edge, it restarts one flake height
					// above the top, at a random x that keeps it fully inside the width.
					if (flake.y > getHeight()) {
						flake.y = -flake.height;
						flake.x = (float) Math.random() * (getWidth() - flake.width);
					}
				}
				invalidate();
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Cleared so a resize replaces the flakes instead of adding 30 more.
		flocos.clear();
		for (int i = 0; i < NUM_FLOCOS; i++) {
			flocos.add(Flake.createSnowFlake(w, bitmap));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Each flake turns about its own centre.
		for (Flake flake : flocos) {
			// The order matters: move the centre to the origin, rotate, then move to (x, y) plus
			// half the size. This keeps the flake's top-left at (x, y) while it spins in place.
			matrix.setTranslate(-flake.width / 2f, -flake.height / 2f);
			matrix.postRotate(flake.rotation);
			matrix.postTranslate(flake.width / 2f + flake.x, flake.height / 2f + flake.y);
			canvas.drawBitmap(flake.bitmap, matrix, null);
		}
	}

	public void resume() {
		// Resetting the time base keeps the first frame after a pause from moving the flakes by
		// the whole paused time.
		tempoAnterior = System.currentTimeMillis();
		animator.start();
	}

	public void pause() {
		animator.cancel();
	}
}
