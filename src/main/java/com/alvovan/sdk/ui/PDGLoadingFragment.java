/*
 * Builds in code, without a layout file, a full-size overlay with a centred indeterminate spinner
 * that absorbs taps while it is shown.
 */
package com.alvovan.sdk.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class PDGLoadingFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedIntancesState) {
		// MATCH_PARENT on both axes makes the container cover the whole area the fragment is
		// placed in.
		RelativeLayout.LayoutParams lprams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		lprams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		RelativeLayout mainContainer = new RelativeLayout(getActivity());
		mainContainer.setLayoutParams(lprams);
		
		RelativeLayout.LayoutParams lspinner = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lspinner.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		ProgressBar spinner = new ProgressBar(getActivity());
		spinner.setLayoutParams(lspinner);
		
		mainContainer.addView(spinner);
		// swallow clicks so views underneath the spinner stay untouchable
		mainContainer.setOnClickListener(this);

		return mainContainer;
	}

	/**
	 * Left empty on purpose: setting a listener also marks the container clickable, and that alone
	 * does the work.
	 */
	@Override
	public void onClick(View view) {
	}

}
