/*
 * Shows announcements in a swipeable pager with left and right arrow buttons and a row of page
 * dots. onCreateView inflates the layout, styles and wires the arrows, and registers the fragment
 * with PDGManager as the announcement callback. The pager adapter and the dots are built only
 * later, in onRetrieveAnnouncementDataSuccess. After that, arrow and dot clicks move the pager,
 * and each page change repaints the dots through selectDot. rootView, mPackageName and dots are
 * all set in onCreateView, so the callbacks and the lookup helpers rely on it having run first.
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

import com.alvovan.sdk.adapter.PDGAnnouncementPagerAdapter;
import com.alvovan.sdk.core.PDGManager;
import com.alvovan.sdk.util.PDGAnnouncementListener;
import com.alvovan.sdk.util.PDGDataManager;
import com.alvovan.sdk.util.PDGTools;

import java.util.ArrayList;
import java.util.List;

public class PDGAnnouncementFragment extends Fragment implements
		View.OnClickListener, PDGAnnouncementListener {

	private View rootView;
	/**
	 * Holds one dot per announcement, in page order, so entry i matches pager page i. addDots
	 * fills it and selectDot reads it.
	 */
	private List<ImageView> dots;	// list of image view
	private String mPackageName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mPackageName = getActivity().getPackageName();
		int resource = PDGTools.getResourceIdByName(mPackageName, "layout", "announcement_fragment");
		rootView = inflater.inflate(resource, container, false);
		
		dots = new ArrayList<ImageView>();

		getButtonComponent("id", "btn_announcement_left").setBackgroundResource(imageId("carousel_btn_left"));
		getButtonComponent("id", "btn_announcement_left").setOnClickListener(this);
		getButtonComponent("id", "btn_announcement_right").setBackgroundResource(imageId("carousel_btn_right"));
		getButtonComponent("id", "btn_announcement_right").setOnClickListener(this);
		
		PDGManager.getInstance().setAnnouncementCallback(this);
		
		return rootView;
	}

	@Override
	public void onClick(View v) {
		int currentIdx = getViewPagerComponent("id", "pager_announcement").getCurrentItem();
		
		if(v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_announcement_left")) {
			if(currentIdx > 0) {
				currentIdx--;
				getViewPagerComponent("id", "pager_announcement").setCurrentItem(currentIdx, true);
			}
		}
		else if(v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_announcement_right")) {
			if(currentIdx < PDGDataManager.getInstance().announcementData.size()) {
				currentIdx++;
				getViewPagerComponent("id", "pager_announcement").setCurrentItem(currentIdx, true);
			}
		}
		else {
			// Any other clicked view is taken to be a dot from addDots, whose Integer tag is its
			// page index. For example, the third dot carries tag 2 and jumps straight to page 2.
			currentIdx = (Integer)v.getTag();
			getViewPagerComponent("id", "pager_announcement").setCurrentItem(currentIdx, true);
		}
	}


	@Override
	public void onRetrieveAnnouncementDataSuccess() {
		PDGUIManager.getInstance().hideSpinner(this.getActivity());
		
		getViewPagerComponent("id", "pager_announcement").setAdapter(
				new PDGAnnouncementPagerAdapter(getActivity()));
		
		addDots();
	}
	
	@Override
	public void onRetrieveAnnouncementDataError(String message) {
		PDGUIManager.getInstance().hideSpinner(this.getActivity());
		
		Log.i("ProdigySDK", ">>> ERROR_GET_DATA_ANNOUNCEMENT" + message);
	}

	public void addDots() {
		// Emptying both the list and the container first means a repeated success callback
		// rebuilds the row instead of adding a second set of dots.
		dots.clear();
		getLinearComponent("id", "dots_announcement").removeAllViews();

		for (int i = 0; i < PDGDataManager.getInstance().announcementData.size(); i++) {
			ImageView dot = new ImageView(this.getActivity());
			dot.setTag(i);
			dot.setOnClickListener(this);

			// Page 0 is shown first, so only the first dot starts with the drawable that selectDot
			// uses for the current page.
			if(i == 0) {
				dot.setBackgroundResource(imageId("carousel_dot_default"));
			}
			else {
				dot.setBackgroundResource(imageId("carousel_dot_selected"));
			}
			
			// Each dot is a 16 dp square followed by a 16 dp gap, converted to pixels for the
			// screen density.
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
					PDGTools.dpToPx(16, getActivity()), PDGTools.dpToPx(16, getActivity()));
			lparams.rightMargin = PDGTools.dpToPx(16, getActivity());
			
			getLinearComponent("id", "dots_announcement").addView(dot, lparams);
			dots.add(dot);
		}
		
		// This replaces any listener set by an earlier call, so the dots are repainted once per
		// page change.
		getViewPagerComponent("id", "pager_announcement")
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
	 * Gives the dot at idx the carousel_dot_default drawable and every other dot
	 * carousel_dot_selected. It loops over the current announcement count and indexes dots with
	 * it, so the data must not have grown since addDots built the row.
	 */
	public void selectDot(int idx) {
		for(int i=0; i<PDGDataManager.getInstance().announcementData.size(); i++) {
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
		// getIdentifier returns 0 when the host package has no drawable of this name, and
		// setBackgroundResource(0) leaves the view without a background.
		return this.getActivity().getResources().getIdentifier(img, "drawable", mPackageName);
	}
	
}
