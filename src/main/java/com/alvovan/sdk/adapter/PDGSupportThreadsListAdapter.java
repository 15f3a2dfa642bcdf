/*
 * Fills a ListView with one row per support message, setting the message's creation time and
 * content into a layout found by name. A recycled row is reused when the list supplies one. The
 * context must be an Activity, because it is used to read the stored accountId preference.
 */
package com.alvovan.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvovan.sdk.model.PDGSupportMessageData;
import com.alvovan.sdk.util.PDGTools;

import java.util.List;

public class PDGSupportThreadsListAdapter extends ArrayAdapter<PDGSupportMessageData>{
	private View view;
	private Activity activity;
	private String mPackageName;
	
	public PDGSupportThreadsListAdapter(Context context, int resource,
			List<PDGSupportMessageData> items, String packageName) {
		super(context, resource, items);
		mPackageName = packageName;
		// The cast throws a ClassCastException if the context passed in is not an Activity.
		activity = (Activity)context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getTextViewComponent searches inside this field, so the row must be stored here before
		// any lookup.
		view = convertView;
		
		if (view == null) {
			LayoutInflater inflater;
			inflater = LayoutInflater.from(getContext());
			int resourceId = PDGTools.getResourceIdByName(mPackageName, "layout", "support_threads_list_view");
			view = inflater.inflate(resourceId, null);
		}
		
		PDGSupportMessageData data = getItem(position);
		
		// For a null item the row is returned as it is, and a recycled row keeps its old text.
		if (data != null) {
			if (data.getResponder().equals("U")) {
				String user = PDGTools.getPrefsString(activity, "accountId");
				TextView tt = getTextViewComponent("id", "txt_support_inbox_threads_time");
				tt.setText(user);
			}
			
			TextView tt;
			
			tt = getTextViewComponent("id", "txt_support_inbox_threads_time");
			tt.setText(data.getCreatedTime());
			
			tt = getTextViewComponent("id", "txt_support_inbox_threads_content");
			tt.setText(data.getContent());
		}
		
		return view;
	}
	
	/**
	 * Looks up the view id by name and finds it inside the row currently stored in view.
	 */
	TextView getTextViewComponent(String type, String id) {
		return (TextView)view.findViewById(PDGTools.getResourceIdByName(mPackageName, type, id));
	}

}
