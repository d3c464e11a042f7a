/*
 * An image view that, once laid out and resumed, picks a promotion at random, weighted by
 * priority, among those whose image and icon files exist. It shows that promotion's icon with a
 * two-second fade-in, then repeats a grow-and-shrink pulse every ten seconds. Clicking it adds a
 * WMCPFragment popup into the given parent layout, and as that popup's delegate it removes the
 * popup again on close. The host must call initView before clicks work and forward onResume,
 * onPause and onStop; onPause re-arms a new random pick for the next resume, and onStop halts
 * everything for good.
 */
package com.synotor.crosspromotion.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.synotor.crosspromotion.WMCPManager;
import com.synotor.crosspromotion.objects.WMCPPromotion;
import com.synotor.crosspromotion.utils.WMCPFileManager;
import com.synotor.crosspromotion.utils.WMCPUtils;
import com.synotor.wmanalytics.WMAnalyticsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class WMCPIconView extends ImageView implements View.OnClickListener, WMCPFragment.ICrossPromotionDelegate
{
	public static final int DEFAULT_ANIMATION_GROW_SIZE = 5;

	/**
	 * Set only by initView; while _parentActivity is null, clicks do nothing.
	 */
	private @IdRes int _parentLayoutId;
	private Activity _parentActivity;
	/**
	 * Cached weighted list of indexes into WMCPManager.promotionsArray; null means it is rebuilt
	 * on the next pick.
	 */
	private ArrayList<Integer> _probabilityArray;

	private WMCPFragment _cpFragment;
	private WMCPPromotion _currentPromotion;
	private int _animationGrowSize = DEFAULT_ANIMATION_GROW_SIZE;

	private boolean _isAnimating = false;
	private boolean _isWaitingForObserver = false;
	private boolean _shouldRunAnimation = false;
	private Handler _animationHandler = new Handler();
	/**
	 * Starts true so the first checkVisibility can pick an ad; it is cleared on each pick and set
	 * again only by onPause, so there is at most one pick per pause-resume cycle.
	 */
	private boolean _onPauseCalled = true;
	private boolean _isResumed = false;
	/**
	 * Set by onStop and never cleared, after which checkVisibility, animateView, onResume and
	 * onPause return at once.
	 */
	private boolean _stop = false;

	// ---- Constructors ----

	public WMCPIconView(Context context)
	{
		this(context, null);
	}

	public WMCPIconView(Context context, AttributeSet attributeSet)
	{
		this(context, attributeSet, 0);
	}

	public WMCPIconView(Context context, AttributeSet attributeSet, int defStyleAttr)
	{
		super(context, attributeSet, defStyleAttr);
		init();
	}

	@SuppressLint("NewApi")
	public WMCPIconView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	// ---- Private Methods ----

	private void init()
	{
		innerInit();
		// In the layout editor the view stays visible and no ad is picked.
		if (!isInEditMode())
		{
			checkVisibility();
		}
	}

	private void innerInit()
	{
		_animationGrowSize = DEFAULT_ANIMATION_GROW_SIZE;

		if (!isInEditMode())
		{
			setVisibility(INVISIBLE);
		}

		setOnClickListener(this);
	}

	private void checkVisibility()
	{
		if (_stop)
		{
			return;
		}

		// Requires a hidden, laid-out view, a non-empty promotion list and a pause since the last
		// pick; the flag is cleared before picking, so a failed pick is not retried until the next
		// onPause.
		if (getVisibility() != VISIBLE && getHeight() != 0 && WMCPManager.promotionsArray != null && WMCPManager.promotionsArray.size() > 0 && _onPauseCalled)
		{
			_onPauseCalled = false;
			_shouldRunAnimation = false;
			_animationHandler.removeCallbacks(_animationRunnable);
			if (setRandomAd())
			{
				this.setVisibility(VISIBLE);
				AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
				fadeInAnimation.setDuration(2000);
				// fillAfter keeps full opacity after the fade; the fade's end enables the pulse
				// and starts the first one.
				fadeInAnimation.setFillAfter(true);
				fadeInAnimation.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation animation)
					{
					}

					@Override
					public void onAnimationRepeat(Animation animation)
					{
					}

					@Override
					public void onAnimationEnd(Animation animation)
					{
						_shouldRunAnimation = true;
						animateView();
					}
				});
				this.startAnimation(fadeInAnimation);
			}
		}
	}

	private boolean setRandomAd()
	{
		// Built once it has entries. Each promotion with both files present adds 11 - prioridade
		// copies of its index: priority 0 gives 11 entries, priority 8 gives 3, above 10 none.
		if (_probabilityArray == null)
		{
			_probabilityArray = new ArrayList<>();
			int index = 0;
			synchronized (WMCPManager.promotionsArray)
			{
				for (WMCPPromotion promotion : WMCPManager.promotionsArray)
				{
					if (promotion != null && !WMCPUtils.isEmpty(promotion.imagePath) && !WMCPUtils.isEmpty(promotion.iconPath) && WMCPFileManager.fileExists(null, promotion.imagePath) && WMCPFileManager.fileExists(null, promotion.iconPath))
					{
						for (int x = 10 - promotion.prioridade; x >= 0; x--) // Cria a probabilidade
						{
							_probabilityArray.add(index);
						}
					}
					// Advances for every entry, null or skipped ones too, so each stored value is
					// a position in promotionsArray.
					index++;
				}
			}
		}

		Collections.shuffle(_probabilityArray);
		if (_probabilityArray.size() == 0)
		{
			// Resetting to null forces a rebuild next time, so promotions whose files arrive later
			// can enter the list.
			_probabilityArray = null;
			return false;
		}
		else
		{
			Random generator = new Random(System.currentTimeMillis());
			// Example: priorities 0 and 8, both with files present, give 11 copies of 0 and 3 of
			// 1, so the first promotion comes up with chance 11/14.
			int index = generator.nextInt(_probabilityArray.size());
			_currentPromotion = WMCPManager.promotionsArray.get(_probabilityArray.get(index));

			if (WMCPUtils.isEmpty(_currentPromotion.imagePath) || WMCPUtils.isEmpty(_currentPromotion.iconPath))
			{
				_probabilityArray = null;
			}

			// Files are checked again because they may have been deleted since the list was built;
			// a missing one starts its download and this pick fails, leaving the view hidden.
			if (!_currentPromotion.isImageDownloaded())
			{
				_currentPromotion.downloadImage();
				return false;
			}
			else if (!_currentPromotion.isIconDownloaded())
			{
				_currentPromotion.downloadIcon();
				return false;
			}
			else
			{
				DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
						.cacheInMemory(true)
						.cacheOnDisk(true)
						.build();
				// This view shows the icon, not the banner; the banner is used by the popup.
				ImageLoader.getInstance().displayImage("file:///" + _currentPromotion.iconPath, this, defaultOptions);

				WMAnalyticsManager.sendEvent("WMCrossPromotion", "Impression", _currentPromotion.name);

				return true;
			}
		}
	}

	private void animateView()
	{
		if (_stop)
		{
			return;
		}

		// Only one pulse runs at a time, and only while the view is laid out, visible and the
		// pulse is enabled; onPause disables it and cancels any queued run.
		if (!_isAnimating && this.getHeight() != 0 && this.getVisibility() == VISIBLE && _shouldRunAnimation)
		{
			_isAnimating = true;
			GrowAnimation growAnimation = new GrowAnimation(this.getX(), this.getY(), this.getWidth(), this.getHeight());
			growAnimation.setDuration(1600);
			growAnimation.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation)
				{
				}

				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}

				@Override
				public void onAnimationEnd(Animation animation)
				{
					_isAnimating = false;
					// Queues the next pulse 10 seconds after this one ends; the runnable rechecks
					// _shouldRunAnimation, since it may have been cleared in the meantime.
					_animationHandler.postDelayed(_animationRunnable, 10000);
				}
			});

			this.startAnimation(growAnimation);
		}
	}

	private Runnable _animationRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (_shouldRunAnimation)
			{
				animateView();
			}
		}
	};

	// ---- Public Methods ----

	public void initView(Activity parentActivity, @IdRes int parentLayoutId, int animationGrowSize)
	{
		_parentActivity = parentActivity;
		_parentLayoutId = parentLayoutId;
		_animationGrowSize = animationGrowSize;
	}

	public void onResume()
	{
		if (_stop)
		{
			return;
		}

		_isResumed = true;
		if (!_isWaitingForObserver)
		{
			// A height of 0 means layout has not happened yet, and checkVisibility needs a height;
			// the check then runs 100 ms after the first global layout, with the listener removed
			// so it fires once.
			if (getHeight() == 0)
			{
				_isWaitingForObserver = true;
				setVisibility(INVISIBLE);
				getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
				{
					@Override
					public void onGlobalLayout()
					{
						getViewTreeObserver().removeOnGlobalLayoutListener(this);

						postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								checkVisibility();
								// While this flag is set, further onResume calls add no more
								// listeners.
								_isWaitingForObserver = false;
							}
						}, 100);
					}
				});
			}
			else if (!_isWaitingForObserver)
			{
				// Hidden first because checkVisibility only picks and fades in a view that is not
				// visible.
				this.setVisibility(INVISIBLE);
				this.checkVisibility();
			}
		}
	}

	public void onPause()
	{
		if (_stop)
		{
			return;
		}

		if (_isResumed)
		{
			_shouldRunAnimation = false;
			_animationHandler.removeCallbacks(_animationRunnable);
			_onPauseCalled = true;
			_isResumed = false;
			// Hides the view after 100 ms rather than at once, unless it was resumed by then.
			postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if (!_isResumed)
					{
						setVisibility(INVISIBLE);
					}
				}
			}, 100);
		}
	}

	public void onStop()
	{
		_stop = true;
	}

	@Override
	public void onClick(View v)
	{
		try
		{
			if (_parentActivity != null)
			{
				// A new popup is created per click, using whichever promotion was last picked; the
				// fragment is tagged so onCrossPromotionClose can find it again when no reference
				// is kept.
				_cpFragment = new WMCPFragment();
				_cpFragment.setPromotion(_currentPromotion);
				_cpFragment.setDelegate(this);
				_parentActivity.getFragmentManager().beginTransaction().add(_parentLayoutId, _cpFragment, "cross_promotion_fragment").commit();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// ---- WMCPFragment.ICrossPromotionDelegate Overrides ----

	@Override
	public void onCrossPromotionClose()
	{
		try
		{
			// Removes the popup only when a fragment with the tag is present, falling back to the
			// tag lookup when no fragment reference was kept.
			if (_parentActivity != null && _parentActivity.getFragmentManager().findFragmentByTag("cross_promotion_fragment") != null)
			{
				if (_cpFragment == null)
				{
					_cpFragment = (WMCPFragment) _parentActivity.getFragmentManager().findFragmentByTag("cross_promotion_fragment");
				}
				_parentActivity.getFragmentManager().beginTransaction().remove(_cpFragment).commit();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public Activity getActivity()
	{
		return _parentActivity;
	}

	// ---- Inner Classes ----

	private class GrowAnimation extends Animation
	{
		final float
				_originalX,
				_originalY,
				_finalX,
				_finalY,
				_finalWidth,
				_finalHeight;

		final int
				_originalWidth,
				_originalHeight;

		/**
		 * Example with grow size 5 dp on a density of 2: size is 10 px, so a 100 px wide view
		 * peaks at 110 px at the midpoint while x moves by -5, keeping it centred.
		 */
		public GrowAnimation(float originalX, float originalY, int originalWidth, int originalHeight)
		{
			_originalX = originalX;
			_originalY = originalY;
			_originalWidth = originalWidth;
			_originalHeight = originalHeight;

			final float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, _animationGrowSize, WMCPIconView.this.getContext().getResources().getDisplayMetrics());
			_finalX = -size;
			_finalY = -size;
			_finalWidth = 2 * size;
			_finalHeight = 2 * size;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t)
		{
			// Start and end frames are left alone; the multiplier rises from 0 to 0.5 and falls
			// back, so the view grows and then returns to its size.
			if (interpolatedTime == 0.0f || interpolatedTime == 1.0f)
			{
				return;
			}
			float multiplyer;

			if (interpolatedTime < 0.5f)
			{
				multiplyer = interpolatedTime;
			}
			else
			{
				multiplyer = 1 - interpolatedTime;
			}

			setX(_originalX + _finalX * multiplyer);
			setY(_originalY + _finalY * multiplyer);

			// The parent must be a RelativeLayout, or this cast throws on the first frame.
			RelativeLayout.LayoutParams rlParams = (RelativeLayout.LayoutParams) WMCPIconView.this.getLayoutParams();
			rlParams.width = (int) (_originalWidth + _finalWidth * multiplyer);
			rlParams.height = (int) (_originalHeight + _finalHeight * multiplyer);
			setLayoutParams(rlParams);
		}

		@Override
		public boolean willChangeBounds()
		{
			return true;
		}
	}
}
