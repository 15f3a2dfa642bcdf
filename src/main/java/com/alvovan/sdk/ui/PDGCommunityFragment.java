/*
 * Shows a panel of four community buttons, each of which opens a fixed web address through the
 * system. onCreateView inflates the layout by name and sets the container and button backgrounds
 * from drawables in the host package. It routes every button click to onClick, which compares the
 * clicked id against the four button ids.
 */
package com.alvovan.sdk.ui;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.alvovan.sdk.util.PDGTools;

public class PDGCommunityFragment extends Fragment implements View.OnClickListener {
	public final static String TAG = "PDGCOMMUNITY";
	
	private View rootView;
	private String userCoarseLoc;
	private String mPackageName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mPackageName = getActivity().getPackageName();
		
		int resource = PDGTools.getResourceIdByName(mPackageName, "layout", "community_fragment");
		rootView = inflater.inflate(resource, container, false);
		RelativeLayout mainContainer = (RelativeLayout) rootView;
		mainContainer.setBackgroundResource(imageId("box_community_container"));

		getButtonComponent("id", "btn_community_facebook").setBackgroundResource(imageId("btn_community_facebook"));
		getButtonComponent("id", "btn_community_facebook").setOnClickListener(this);
		getButtonComponent("id", "btn_community_fanpage").setBackgroundResource(imageId("btn_community_fanpage"));
		getButtonComponent("id", "btn_community_fanpage").setOnClickListener(this);
		getButtonComponent("id", "btn_community_instagram").setBackgroundResource(imageId("btn_community_instagram"));
		getButtonComponent("id", "btn_community_instagram").setOnClickListener(this);
		getButtonComponent("id", "btn_community_line").setBackgroundResource(imageId("btn_community_line"));
		getButtonComponent("id", "btn_community_line").setOnClickListener(this);
		
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		// The checks are separate ifs, but the four ids are distinct resources, so at most one
		// link opens per click. Each id is looked up by name again on every click.
		if(v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_community_facebook")) {
			openLink("https://community.example/group");
		}
		if(v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_community_fanpage")) {
			openLink("https://community.example/fanpage");
		}
		if(v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_community_instagram")) {
			openLink("https://community.example/photos");
		}
		if(v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_community_line")) {
			openLink("http://chat.example/ti/p/%40account");
		}
	}
	
	void openLink(String url) {
		// An ACTION_VIEW intent on the parsed URI lets the system pick the handling app.
		// startActivity throws ActivityNotFoundException if no app can handle it.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}

	/* components */
	
	Button getButtonComponent(String type, String name) {
		// Looks the id up by name on each call and searches rootView, so it works only after
		// onCreateView has inflated the layout.
		int id = PDGTools.getResourceIdByName(mPackageName, type, name);
		return (Button) rootView.findViewById(id);
	}
	
	/* components */
	
	int imageId(String img) {
		// Resolves a drawable id by name in the host package, giving 0 when the name is absent.
		return this.getActivity().getResources().getIdentifier(img, "drawable", mPackageName);
	}
	
}
