/*
 * Fills a ListView with one row per support ticket, showing its subject and creation time. A
 * recycled row is reused when the list supplies one; otherwise a layout found by name is inflated.
 */
package com.alvovan.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alvovan.sdk.model.PDGSupportTicketData;
import com.alvovan.sdk.util.PDGTools;

import java.util.List;

public class PDGSupportSubjectListAdapter extends ArrayAdapter<PDGSupportTicketData> {
	private View view;
	private String mPackageName;
	
	public PDGSupportSubjectListAdapter(Context context, int resource,
			List<PDGSupportTicketData> items, String packageName) {
		super(context, resource, items);
		mPackageName = packageName;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The current row is stored in the field because getTextViewComponent searches within it,
		// so this must be set before that helper is called.
		view = convertView;
		
		if (view == null) {
			LayoutInflater inflater;
			inflater = LayoutInflater.from(getContext());
			int resourceId = PDGTools.getResourceIdByName(mPackageName, "layout", "support_subject_list_view");
			view = inflater.inflate(resourceId, null);
		}
		
		PDGSupportTicketData supportTicketData = getItem(position);
		
		// For a null item the row is returned unchanged, and a recycled row keeps its previous
		// text.
		if (supportTicketData != null) {
			TextView tt;
			
			tt = getTextViewComponent("id", "txt_support_inbox_subject_title");
			tt.setText(supportTicketData.getSubject());
			
			tt = getTextViewComponent("id", "txt_support_inbox_subject_time");
			tt.setText(supportTicketData.getCreatedTime());
		}
		
		return view;
	}
	
	/**
	 * Resolves the view id by name each time and finds it inside the row stored in view.
	 */
	TextView getTextViewComponent(String type, String id) {
		return (TextView)view.findViewById(PDGTools.getResourceIdByName(mPackageName, type, id));
	}

}
