/*
 * Builds the SDK's main panel from resources looked up by name in the host app's package rather
 * than through generated R constants. onCreateView inflates the layout, sets the close button's
 * image and the six section icons, and clears the background of the six overlay buttons, which
 * send clicks to PDGUIManager through onClick. It also caches six box drawable ids that
 * setMainBackground later swaps onto the root view. The top-up entry is hidden. onCreateView must
 * run before onClick or setMainBackground, since both use rootView and mPackageName, which are set
 * only there.
 */
package com.alvovan.sdk.ui;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvovan.sdk.util.PDGTools;

public class PDGMainContainerFragment extends Fragment implements OnClickListener {
	/**
	 * Package used for every name-based resource lookup; set at the start of onCreateView.
	 */
	private String mPackageName;
	private View rootView;
	/**
	 * Drawable ids cached once in onCreateView; each is 0 if getIdentifier finds no drawable of
	 * that name.
	 */
	private int profileBgId,announcementBgId,eventBgId,supportBgId,communityBgId,topupBgId;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstancesState) {
		mPackageName = getActivity().getPackageName();
		
		// The layout is resolved by name, so it must exist in the host app's resources under this
		// exact name.
		int resourceId = PDGTools.getResourceIdByName(mPackageName, "layout", "main_container_fragment");
		rootView = inflater.inflate(resourceId, container, false);
		
		// close button
		getButtonComponent("id","btn_main_container_close").setBackgroundResource(imageId("btn_close2"));
		getButtonComponent("id","btn_main_container_close").setOnClickListener(this);
		
		// icons
		getImageViewComponent("id","img_main_container_profile").setBackgroundResource(imageId("btn_home_profile"));
		getImageViewComponent("id","img_main_container_announce").setBackgroundResource(imageId("btn_home_announcement"));
		getImageViewComponent("id","img_main_container_event").setBackgroundResource(imageId("btn_home_event"));
		getImageViewComponent("id","img_main_container_support").setBackgroundResource(imageId("btn_home_support"));
		getImageViewComponent("id","img_main_container_community").setBackgroundResource(imageId("btn_home_community"));
		getImageViewComponent("id","img_main_container_topup").setBackgroundResource(imageId("btn_home_topup"));

		// transparent buttons
		getButtonComponent("id","btn_main_container_profile").setBackgroundColor(Color.TRANSPARENT);
		getButtonComponent("id","btn_main_container_profile").setOnClickListener(this);
		
		getButtonComponent("id","btn_main_container_announce").setBackgroundColor(Color.TRANSPARENT);
		getButtonComponent("id","btn_main_container_announce").setOnClickListener(this);

		getButtonComponent("id","btn_main_container_event").setBackgroundColor(Color.TRANSPARENT);
		getButtonComponent("id","btn_main_container_event").setOnClickListener(this);
		
		getButtonComponent("id","btn_main_container_support").setBackgroundColor(Color.TRANSPARENT);
		getButtonComponent("id","btn_main_container_support").setOnClickListener(this);
		
		getButtonComponent("id","btn_main_container_community").setBackgroundColor(Color.TRANSPARENT);
		getButtonComponent("id","btn_main_container_community").setOnClickListener(this);
		
		getButtonComponent("id","btn_main_container_topup").setBackgroundColor(Color.TRANSPARENT);
		getButtonComponent("id","btn_main_container_topup").setOnClickListener(this);
		
		// Get the id from drawable
		profileBgId = imageId("box_profile");

		announcementBgId = imageId("box_announcement");

		eventBgId = imageId("box_event");
		
		supportBgId = imageId("box_support");
		
		communityBgId = imageId("box_community");
		
		topupBgId = imageId("box_topup");
		
		// INVISIBLE hides the top-up icon and button while keeping their space in the layout,
		// unlike GONE.
		getImageViewComponent("id","img_main_container_topup").setVisibility(View.INVISIBLE);
		getButtonComponent("id","btn_main_container_topup").setVisibility(View.INVISIBLE);		
		
		// Called last, after every view and cached background id has been set up.
		PDGUIManager.getInstance().initiatePage(getActivity());
		return rootView;
	}
	
	
	/**
	 * Each id is looked up again by name on every click and compared with the clicked view's id.
	 * The checks are separate ifs rather than else-ifs, so every comparison runs. Only close and
	 * profile pass the activity to the manager.
	 */
	public void onClick(View view) { 
		if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id","btn_main_container_close")) { 
			PDGUIManager.getInstance().hideSDKPanel(getActivity());
		} 
		
		if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id","btn_main_container_profile")) { 
			PDGUIManager.getInstance().showProfilePage(getActivity());
		}		
		
		if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id","btn_main_container_announce")) { 
			PDGUIManager.getInstance().showAnnouncementPage();
		}
		
		if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id","btn_main_container_event")) { 
			PDGUIManager.getInstance().showEventPage();
		}
		
		if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id","btn_main_container_support")) { 
			PDGUIManager.getInstance().showSupportPage();
		}
		
		if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id","btn_main_container_community")) { 
			PDGUIManager.getInstance().showCommunityPage();
		}
		
		if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id","btn_main_container_topup")) { 
			PDGUIManager.getInstance().showTopUpPage();
		}
	}
	
	/**
	 * The root view is cast to RelativeLayout, so the inflated layout's root must be one. A null
	 * str throws NullPointerException. Any unknown name falls back to the profile box, e.g.
	 * "box_event" gives eventBgId but "foo" gives profileBgId.
	 */
	public void setMainBackground(String str) {
		RelativeLayout container = (RelativeLayout) rootView;
		if(str.equals("box_profile")) { 
			container.setBackgroundResource(profileBgId);
		}else if(str.equals("box_announcement")) { 
			container.setBackgroundResource(announcementBgId);
		}else if(str.equals("box_event")) { 
			container.setBackgroundResource(eventBgId);
		}else if(str.equals("box_support")) { 
			container.setBackgroundResource(supportBgId);
		}else if(str.equals("box_community")) { 
			container.setBackgroundResource(communityBgId);
		}else if(str.equals("box_topup")) { 
			container.setBackgroundResource(topupBgId);
		}else{
			container.setBackgroundResource(profileBgId);
		}
	}
	
	/**
	 * findViewById returns null when no view has the id, and callers chain straight onto these
	 * results, so a missing name fails with NullPointerException.
	 */
	View getComponent(String type,String componentName){
		return rootView.findViewById(PDGTools.getResourceIdByName(mPackageName,type,componentName));
	}
	
	ImageView getImageViewComponent(String type,String componentName){
		return (ImageView)rootView.findViewById(PDGTools.getResourceIdByName(mPackageName, type, componentName));
	}
	
	Button getButtonComponent(String type,String componentName){
		return (Button)rootView.findViewById(PDGTools.getResourceIdByName(mPackageName, type, componentName));
	}
	
	/**
	 * Returns 0 when the host package has no drawable with this name.
	 */
	int imageId(String img) {
                return getActivity().getResources().getIdentifier(img, "drawable", mPackageName);
        }
}
