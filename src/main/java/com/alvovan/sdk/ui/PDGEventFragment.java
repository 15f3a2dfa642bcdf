/*
 * Shows events in a swipeable pager with arrow buttons and a row of page dots. onCreateView
 * inflates the layout, wires both arrows and registers the fragment as the event callback on
 * PDGManager. When event data arrives, the success callback hides the spinner, attaches the pager
 * adapter and builds the dots. After that, clicks on arrows or dots move the pager, and page
 * changes repaint the dots. The fields set in onCreateView are read by every later method.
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

import com.alvovan.sdk.adapter.PDGEventPagerAdapter;
import com.alvovan.sdk.core.PDGManager;
import com.alvovan.sdk.util.PDGDataManager;
import com.alvovan.sdk.util.PDGEventListener;
import com.alvovan.sdk.util.PDGTools;

import java.util.ArrayList;
import java.util.List;

public class PDGEventFragment extends Fragment implements
		View.OnClickListener, PDGEventListener {

	private View rootView;
	/**
	 * Holds the dot views in page order, so list index and pager page index are the same; addDots
	 * rebuilds it.
	 */
	private List<ImageView> dots;	// list of image view
	private String mPackageName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mPackageName = getActivity().getPackageName();

		int resource = PDGTools.getResourceIdByName(mPackageName, "layout", "event_fragment");
		rootView = inflater.inflate(resource, container, false);

		dots = new ArrayList<ImageView>();

		getButtonComponent("id", "btn_event_left").setBackgroundResource(imageId("carousel_btn_left"));
		getButtonComponent("id", "btn_event_left").setOnClickListener(this);
		getButtonComponent("id", "btn_event_right").setBackgroundResource(imageId("carousel_btn_right"));
		getButtonComponent("id", "btn_event_right").setOnClickListener(this);

		// Registered before returning, so event data that arrives later is delivered here. Until
		// then the pager has no adapter and no dots.
		PDGManager.getInstance().setEventCallback(this);

		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		int currentIdx = getViewPagerComponent("id", "pager_event").getCurrentItem();
		
		if(v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_event_left")) {
			if(currentIdx > 0) {
				currentIdx--;
				getViewPagerComponent("id", "pager_event").setCurrentItem(currentIdx, true);
			}
		}
		else if(v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_event_right")) {
			if(currentIdx < PDGDataManager.getInstance().eventData.size()) {
				currentIdx++;
				getViewPagerComponent("id", "pager_event").setCurrentItem(currentIdx, true);
			}
		}
		else {
			// A click that is neither arrow comes from a dot. Its tag, set to the loop index in
			// addDots, is the page to jump to; tapping the first dot gives 0.
			currentIdx = (Integer)v.getTag();
			getViewPagerComponent("id", "pager_event").setCurrentItem(currentIdx, true);
		}
	}

	@Override
	public void onRetrieveEventDataSuccess() {
		PDGUIManager.getInstance().hideSpinner(this.getActivity());
		getViewPagerComponent("id", "pager_event").setAdapter(
				new PDGEventPagerAdapter(getActivity()));
		addDots();
	}

	@Override
	public void onRetrieveEventDataError(String message) {
		PDGUIManager.getInstance().hideSpinner(this.getActivity());
		
		Log.i("ProdigySDK", ">>> ERROR_GET_DATA_EVENT" + message);
	}

	public void addDots() {
		// Starting from an empty list and container keeps the dot count equal to eventData.size()
		// even when data is delivered more than once.
		dots.clear();
		getLinearComponent("id", "dots_event").removeAllViews();

		for (int i = 0; i < PDGDataManager.getInstance().eventData.size(); i++) {
			ImageView dot = new ImageView(this.getActivity());
			dot.setTag(i);
			dot.setOnClickListener(this);

			// The pager opens on page 0, so the first dot takes the same drawable that selectDot
			// gives the current page.
			if(i == 0) {
				dot.setBackgroundResource(imageId("carousel_dot_default"));
			}
			else {
				dot.setBackgroundResource(imageId("carousel_dot_selected"));
			}
			
			// Each dot is 16 dp by 16 dp with a 16 dp right margin, converted to pixels for the
			// device.
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					PDGTools.dpToPx(16, getActivity()), PDGTools.dpToPx(16, getActivity()));
			lparams.rightMargin = PDGTools.dpToPx(16, getActivity());
			
			getLinearComponent("id", "dots_event").addView(dot, lparams);
			dots.add(dot);
		}
		
		// Setting the listener replaces any earlier one, so only a single listener repaints the
		// dots.
		getViewPagerComponent("id", "pager_event")
			.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				@Override
				public void onPageSelected(int position) {
					selectDot(position);
				}

				@Override
				public void onPageScrollStateChanged(int state) {
				}
		});
	}
	
	/**
	 * Marks the dot at idx with carousel_dot_default and all others with carousel_dot_selected.
	 * Because it loops over eventData.size() and indexes dots, the list must still match the count
	 * used in addDots.
	 */
	public void selectDot(int idx) {
		for(int i=0; i<PDGDataManager.getInstance().eventData.size(); i++) {
			int res = i==idx ? imageId("carousel_dot_default") : imageId("carousel_dot_selected");
			dots.get(i).setBackgroundResource(res);
		}
	}

	/* components */
	
	LinearLayout getLinearComponent(String type, String name) {
		int id = PDGTools.getResourceIdByName(mPackageName, type, name);
		return (LinearLayout) rootView.findViewById(id);
	}
	
	ViewPager getViewPagerComponent(String type, String name) {
		int id = PDGTools.getResourceIdByName(mPackageName, type, name);
		return (ViewPager) rootView.findViewById(id);
	}
	
	Button getButtonComponent(String type, String name) {
		int id = PDGTools.getResourceIdByName(mPackageName, type, name);
		return (Button) rootView.findViewById(id);
	}
	
	/* components */
	
	int imageId(String img) {
		return this.getActivity().getResources().getIdentifier(img, "drawable", mPackageName);
	}
	
}
