/*
 * Sets the date the app sees through the static today field, then builds main screens and checks
 * the December background, the snowflake views and the gift button. The interceptor that
 * DateRunner installs answers no-argument Calendar.getInstance() calls with a copy of today; the
 * other overloads still reach the real Calendar. Each test therefore has to assign today before
 * building a screen. The extra-lifeline count persists between screens, which the second gift
 * relies on.
 */
package com.aldazo.quemquersermilionario.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldazo.quemquersermilionario.lib.classes.App;
import com.aldazo.quemquersermilionario.lib.utils.LifelineManager;
import com.aldazo.quemquersermilionario.lib.views.SnowFlakeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * J24: snow and the daily gift in December. Utils reads the date with Calendar.getInstance(), the JVM's
 * real clock. Robolectric already routes System.currentTimeMillis() in the classes it instruments to its
 * own clock; the runner below does the same for Calendar.getInstance() and Utils is instrumented, so
 * there Calendar.getInstance() answers the test's date ({@link #today}) whatever today is.
 */
@RunWith(DecemberTest.DateRunner.class)
@Config(instrumentedPackages = "com.aldazo.quemquersermilionario.lib.utils.Utils")
public class DecemberTest extends AppTestBase {

	/** The date that Calendar.getInstance() gives in Utils. */
	static Calendar today;

	@Test
	public void inDecemberItSnowsAndTheGiftGivesOneLifelineOnceADay() {
		// Noon on the 10th of December.
		today = new GregorianCalendar(2030, Calendar.DECEMBER, 10, 12, 0);
		ActivityController<EcraPrincipalActivity> c = Robolectric.buildActivity(EcraPrincipalActivity.class).setup();
		EcraPrincipalActivity main = c.get();
		assertEquals(App.getMyDrawable("img_principal_xmas"), picture(main));
		assertTrue(snows(main));
		View gift = main.findViewById(R.id.img_prenda);
		assertEquals(View.VISIBLE, gift.getVisibility());

		// Accepting the gift adds one extra lifeline and hides the gift for the rest of the day.
		gift.performClick();
		PopupWindow popup = Shadows.shadowOf(main.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals(main.getString(R.string.titulo_popup_natal) + "\n" + main.getString(R.string.msg_popup_natal),
				((TextView) popup.getContentView().findViewById(R.id.txt_popup_mensagem)).getText().toString());
		popup.getContentView().findViewWithTag("btn_1").performClick();
		assertEquals(1, LifelineManager.getExtraLifelines());
		assertEquals(View.GONE, gift.getVisibility());

		// The same day: no second gift, on this visit or the next.
		c.pause().resume();
		assertEquals(View.GONE, gift.getVisibility());
		c.pause().stop().destroy();
		// A fresh screen on the same day shows the gift as INVISIBLE, not GONE, the state of a
		// screen that never offered it.
		main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup().get();
		assertTrue(snows(main));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.img_prenda).getVisibility());

		// The next day: a new gift.
		today = new GregorianCalendar(2030, Calendar.DECEMBER, 11, 9, 0);
		main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup().get();
		main.findViewById(R.id.img_prenda).performClick();
		assertEquals(2, LifelineManager.getExtraLifelines());
	}

	@Test
	public void outsideDecemberNoSnowAndNoGift() {
		// The last minute of November, just before the date the December checks look for.
		today = new GregorianCalendar(2030, Calendar.NOVEMBER, 30, 23, 59);
		EcraPrincipalActivity main = Robolectric.buildActivity(EcraPrincipalActivity.class).setup().get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertEquals(App.getMyDrawable("img_principal"), picture(main));
		assertFalse(snows(main));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.img_prenda).getVisibility());
	}

	private static int picture(Activity main) {
		// Compares drawables by the resource id they were created from, which is what
		// App.getMyDrawable returns.
		return Shadows.shadowOf(((ImageView) main.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId();
	}

	private static boolean snows(Activity main) {
		// Only direct children of the root layout are checked for snowflakes.
		ViewGroup root = main.findViewById(R.id.rl_ecraPrincipal);
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof SnowFlakeView) return true;
		return false;
	}

	/** The answer to Calendar.getInstance() in instrumented classes. */
	public static Calendar calendarToday() {
		// Returns a clone so code that changes the returned calendar does not move today for later
		// calls. today is null until a test sets it.
		return (Calendar) today.clone();
	}

	/** Robolectric's runner, also routing Calendar.getInstance() to {@link #calendarToday()}. */
	public static class DateRunner extends RobolectricTestRunner {
		public DateRunner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected Collection<Interceptor> findInterceptors() {
			// Keeps all of Robolectric's own interceptors and appends the Calendar one.
			Collection<Interceptor> all = new ArrayList<>(super.findInterceptors());
			all.add(new CalendarInterceptor());
			return all;
		}
	}

	/** Loaded again inside the sandbox by Robolectric, so DecemberTest here is the running test's class. */
	public static class CalendarInterceptor extends Interceptor {
		public CalendarInterceptor() {
			// The MethodRef names no signature, so every getInstance overload comes here, and the
			// argument count is checked to tell them apart.
			super(new MethodRef(Calendar.class, "getInstance"));
		}

		@Override
		public Function<Object, Object> handle(MethodSignature signature) {
			return (theClass, value, params) -> {
				// Only the no-argument call is redirected to the test date.
				if (params.length == 0) return calendarToday();
				Class<?>[] types = new Class<?>[params.length];
				// Each argument is typed as TimeZone or else Locale to pick the real overload. For
				// example, (zone, locale) looks up getInstance(TimeZone, Locale).
				for (int i = 0; i < params.length; i++) types[i] = params[i] instanceof TimeZone ? TimeZone.class : Locale.class;
				try {
					return Calendar.class.getMethod("getInstance", types).invoke(null, params);
				} catch (ReflectiveOperationException e) {
					throw new RuntimeException(e);
				}
			};
		}

		@Override
		public MethodHandle getMethodHandle(String methodName, MethodType type) throws NoSuchMethodException, IllegalAccessException {
			// The method-handle path makes the same split: calendarToday for zero parameters, the
			// real Calendar method for anything else.
			return type.parameterCount() == 0
					? MethodHandles.lookup().findStatic(DecemberTest.class, "calendarToday", MethodType.methodType(Calendar.class))
					: MethodHandles.lookup().findStatic(Calendar.class, methodName, type);
		}
	}
}
