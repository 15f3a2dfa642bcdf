/*
 * Shows a carousel of promo pages over a popup background and keeps a row of indicator dots in
 * step with the current page. onCreateView inflates the layout, wires the close and arrow buttons,
 * and registers this fragment as the promo callback on PDGManager. The pager gets no adapter until
 * onRetrievePromoDataSuccess runs; that method then builds one dot per entry in
 * PDGDataManager.promoData, and page changes redraw the dots through selectDot. Every view and
 * drawable is looked up by name at runtime against the host package, so mPackageName must be set
 * before any helper runs.
 */
package com.alvovan.sdk.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvovan.sdk.adapter.PDGPromoPagerAdapter;
import com.alvovan.sdk.core.PDGManager;
import com.alvovan.sdk.util.PDGDataManager;
import com.alvovan.sdk.util.PDGPromoListener;
import com.alvovan.sdk.util.PDGTools;

import java.util.ArrayList;
import java.util.List;

public class PDGPromoFragment extends Fragment implements View.OnClickListener, PDGPromoListener {

	private View rootView;
	/**
	 * One ImageView per promo entry, kept in the same order as promoData; addDots rebuilds it and
	 * selectDot reads it by index.
	 */
	private List<ImageView> dots;
	/**
	 * Host package name, used by every name-to-id lookup; it is assigned first in onCreateView,
	 * and helpers called before that would pass null.
	 */
	private String mPackageName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		mPackageName = getActivity().getPackageName();
		int resourceId = PDGTools.getResourceIdByName(mPackageName, "layout", "promo_fragment");
		rootView = inflater.inflate(resourceId, container, false);
		
		resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "btn_promo_close");
		Button btnClose = (Button) rootView.findViewById(resourceId);
		btnClose.setBackgroundResource(imageId("btn_close2"));
		btnClose.setOnClickListener(this);
		
		// The cast requires the root of promo_fragment to be a RelativeLayout.
		RelativeLayout fragmentContainer = (RelativeLayout) rootView;
		fragmentContainer.setBackgroundResource(imageId("bg_popup"));
		
		dots = new ArrayList<ImageView>();
		
		getButtonComponent("id", "btn_promo_left").setBackgroundResource(imageId("carousel_btn_left"));
		getButtonComponent("id", "btn_promo_left").setOnClickListener(this);
		
		getButtonComponent("id", "btn_promo_right").setBackgroundResource(imageId("carousel_btn_right"));
		getButtonComponent("id", "btn_promo_right").setOnClickListener(this);
		
		// Until this callback fires with data, the pager has no adapter and no dots.
		PDGManager.getInstance().setPromoCallback(this);
		
		return rootView;
	}

	@Override
	public void onClick(View view)
	{
		// The current page is read once, and each arrow branch moves it by exactly one with a
		// smooth scroll.
		int currentIdx = getViewPagerComponent("id", "pager_promo").getCurrentItem();
		
		if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_promo_left"))
		{
			// Keeps the left arrow from moving the index below page 0.
			if(currentIdx > 0)
				getViewPagerComponent("id", "pager_promo").setCurrentItem(--currentIdx, true);
		}
		else if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_promo_right"))
		{
			if(currentIdx < PDGDataManager.getInstance().promoData.size())
				getViewPagerComponent("id", "pager_promo").setCurrentItem(++currentIdx, true);
		}
		
		// The close check is a separate if, so a view id that matches none of the three buttons
		// does nothing.
		if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_promo_close"))
		{
			Log.i("ProdigySDK", ">>> CLOSE PROMO");
			
			PDGUIManager.getInstance().panelToShow(PDGUIManager.Panel.PanelMainContainer);
		}
	}
	
	@Override
	public void onRetrievePromoDataSuccess()
	{
		PDGUIManager.getInstance().hideSpinner(getActivity());
		
		PDGPromoPagerAdapter promoAdapter = new PDGPromoPagerAdapter(getActivity());
		getViewPagerComponent("id", "pager_promo").setAdapter(promoAdapter);
		
		// Dots are built after the adapter is set, so both come from the same promoData size.
		addDots();
	}

	@Override
	public void onRetrievePromoDataError(String errorMessage)
	{
		PDGUIManager.getInstance().hideSpinner(getActivity());
		
		Log.i("ProdigySDK", ">>> ERROR_GET_DATA_PROMO" + errorMessage);
	}
	
	public void addDots()
	{
		// The list and the container are emptied first, so a repeated success callback with 3
		// entries leaves 3 dots rather than 6.
		dots.clear();
		
		getLinearComponent("id", "dots_promo").removeAllViews();

		for(int i = 0; i < PDGDataManager.getInstance().promoData.size(); i++)
		{
			ImageView dot = new ImageView(getActivity());
			dot.setTag(i);
			dot.setOnClickListener(this);
			
			// The pager starts on page 0, so dot 0 starts in the current-page drawable and the
			// rest get the other one.
			if(i == 0)
				dot.setBackgroundResource(imageId("carousel_dot_default"));
			else
				dot.setBackgroundResource(imageId("carousel_dot_selected"));
			
			// Each dot is a 16dp square with a 16dp right margin, converted to pixels for the
			// device density.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					PDGTools.dpToPx(16, getActivity()),
					PDGTools.dpToPx(16, getActivity())
				);
			params.rightMargin = PDGTools.dpToPx(16, getActivity());

			getLinearComponent("id", "dots_promo").addView(dot, params);

			dots.add(dot);
		}
		
		// This replaces any earlier listener, so swipes and arrow presses both end in selectDot.
		getViewPagerComponent("id", "pager_promo").setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{}
			
			@Override
			public void onPageSelected(int position) 
			{
				selectDot(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{}
		});
	}
	
	public void selectDot(int idx)
	{
		// For idx 2 with 4 entries, dot 2 gets carousel_dot_default and dots 0, 1 and 3 get
		// carousel_dot_selected; dots must hold at least promoData.size() views.
		for (int i = 0; i < PDGDataManager.getInstance().promoData.size(); i++)
		{
			int drawableId = (i == idx) ? imageId("carousel_dot_default") : imageId("carousel_dot_selected");
			dots.get(i).setBackgroundResource(drawableId);
		}
	}
	
	/**
	 * The lookup helpers resolve the id on every call and do not cache it; findViewById returns
	 * null when the id is not in this layout.
	 */
	LinearLayout getLinearComponent(String type, String id)
	{
		return (LinearLayout) rootView.findViewById(PDGTools.getResourceIdByName(mPackageName, type, id));
	}
	
	ViewPager getViewPagerComponent(String type, String id)
	{
		return (ViewPager) rootView.findViewById(PDGTools.getResourceIdByName(mPackageName, type, id));
	}
	
	Button getButtonComponent(String type, String id)
	{
		return (Button) rootView.findViewById(PDGTools.getResourceIdByName(mPackageName, type, id));
	}
	
	/**
	 * getIdentifier returns 0 when the host package has no drawable with that name.
	 */
	int imageId(String img)
	{
		return getActivity().getResources().getIdentifier(
				img, 
				"drawable", 
				mPackageName
			);
	}

}
