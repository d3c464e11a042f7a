/*
 * Shows a full-screen popup for one promotion, displaying its downloaded banner from the local
 * file and opening the promotion's app URL when the banner or download button is tapped. The
 * promotion and delegate live in static fields, so setPromotion and setDelegate must be called
 * before the view is created, and every instance shares the last values set. Closing and launching
 * both go through the delegate, which supplies the activity and removes the popup.
 */
package com.synotor.crosspromotion.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.aldazo.qqm.pl.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.synotor.crosspromotion.objects.WMCPPromotion;
import com.synotor.wmanalytics.WMAnalyticsManager;

public class WMCPFragment extends Fragment implements View.OnClickListener, View.OnTouchListener
{
	private static WMCPPromotion _promotion;
	private static ICrossPromotionDelegate _delegate;

	// ---- Interface ----

	public interface ICrossPromotionDelegate
	{
		Activity getActivity();

		void onCrossPromotionClose();
	}

	// ---- Properties ----

	public void setPromotion(WMCPPromotion promotion)
	{
		_promotion = promotion;

		// This runs when the popup is opened from the icon, so the event is logged as a "Click"; a
		// null promotion throws here.
		WMAnalyticsManager.sendEvent("WMCrossPromotion", "Click", _promotion.name);
	}

	public void setDelegate(ICrossPromotionDelegate delegate)
	{
		_delegate = delegate;
	}

	// ---- Overrides ----

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.popup_cross_promotion, container, false);

		try
		{
			view.setOnClickListener(this);
			// onTouch consumes every touch on the root view, so taps do not reach views behind the
			// popup.
			view.setOnTouchListener(this);

			view.findViewById(R.id.buttonClosePopup).setOnClickListener(this);

			ImageView img_conquista7 = (ImageView) view.findViewById(R.id.img_conquista7);
			img_conquista7.setImageDrawable(null);
			img_conquista7.setImageBitmap(null);

			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.build();

			// Loads from the local path filled by WMCPPromotion, not from the remote URL; the
			// prefix turns that path into a file URI.
			ImageLoader.getInstance().displayImage("file:///" + _promotion.imagePath,
					img_conquista7,
					defaultOptions);

			img_conquista7.setOnClickListener(this);
			view.findViewById(R.id.btn_download).setOnClickListener(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.img_conquista7:
			case R.id.btn_download:
				doButtonDownload();
				break;
			case R.id.buttonClosePopup:
				doButtonClose();
				break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		return true;
	}

	// ---- Private Functions ----

	private void doButtonClose()
	{
		if (_delegate != null)
		{
			_delegate.onCrossPromotionClose();
		}
	}

	private void doButtonDownload()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(_promotion.appURL));

		// With no delegate there is no analytics event and no launch; a missing handler app for
		// the URL is caught and only printed.
		if (_delegate != null)
		{
			WMAnalyticsManager.sendEvent("WMCrossPromotion", "Download", _promotion.name);
			try
			{
				_delegate.getActivity().startActivity(intent);
			}
			catch (ActivityNotFoundException e)
			{
				e.printStackTrace();
			}
		}
	}
}
