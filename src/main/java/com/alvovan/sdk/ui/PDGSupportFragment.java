/*
 * Runs a support screen with three sections: a button group, a send-message form and an inbox. The
 * show methods each set all three section visibilities so that exactly one is visible. The
 * fragment registers as PDGSupportManager's data listener; the inbox button requests tickets, and
 * the callbacks toggle the loading spinner and fill the list from PDGDataManager.supportData or
 * show an empty-state text. Tapping a ticket requests its detail, whose success callback swaps the
 * list for the first message of the thread, and tapping that message returns to the list. The send
 * form checks subject and content before sendSupportTicket, and a successful send returns to the
 * main page.
 */
package com.alvovan.sdk.ui;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alvovan.sdk.adapter.PDGSupportSubjectListAdapter;
import com.alvovan.sdk.core.PDGSupportManager;
import com.alvovan.sdk.model.PDGSupportMessageData;
import com.alvovan.sdk.model.PDGSupportTicketData;
import com.alvovan.sdk.util.PDGDataManager;
import com.alvovan.sdk.util.PDGTools;

public class PDGSupportFragment extends Fragment implements
		View.OnClickListener,
		AdapterView.OnItemClickListener, 
		PDGSupportManager.SupportDataListener
{

	private View rootView;
	/**
	 * Host package name, set at the start of onCreateView and used by every name-based lookup.
	 */
	private String mPackageName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState)
	{
		mPackageName = getActivity().getPackageName();
		
		int resourceId = PDGTools.getResourceIdByName(mPackageName, "layout", "support_fragment");
		rootView = inflater.inflate(resourceId, container, false);
		
		getButtonComponent("id", "btn_support_send").setBackgroundResource(imageId("btn_support_message"));
		getButtonComponent("id", "btn_support_send").setOnClickListener(this);
		
		getButtonComponent("id", "btn_support_inbox").setBackgroundResource(imageId("btn_support_inbox"));
		getButtonComponent("id", "btn_support_inbox").setOnClickListener(this);

		getComponent("id", "layout_support_send_container").setBackgroundResource(imageId("box_message"));
		
		// The selected entry's text is sent as the ticket category, and resetForm restores
		// position 0, "General".
		String [] categoryList = {"General", "Billing", "Customer Support", "Tech Support", "Bug Report", "Miscellaneous"};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), 
				android.R.layout.simple_spinner_dropdown_item, 
				categoryList);
		getSpinnerComponent("id", "spin_support_category").setAdapter(adapter);
		
		getEditTextComponent("id", "etxt_support_send_subject").setBackgroundColor(Color.TRANSPARENT);
		getEditTextComponent("id", "etxt_support_send_content").setBackgroundColor(Color.TRANSPARENT);
		
		getComponent("id", "layout_support_inbox_container").setBackgroundResource(imageId("box_inbox"));
		
		getButtonComponent("id", "btn_support_send_cancel").setOnClickListener(this);
		getButtonComponent("id", "btn_support_send_cancel").setVisibility(View.GONE);
		
		getButtonComponent("id", "btn_support_send_message").setBackgroundResource(imageId("btn_support_send"));
		getButtonComponent("id", "btn_support_send_message").setOnClickListener(this);
		
		// From here on, the manager's support callbacks arrive at this instance.
		PDGSupportManager.getInstance().setSupportDataListener(this);
		
		return rootView;
	}

	/**
	 * Each time the fragment is shown again it returns to the button group and clears the form, so
	 * any unsent text is discarded.
	 */
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		if(!hidden)
			showSupportMainPage();
	}
	
	@Override
	public void onClick(View view)
	{
		if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_support_send"))
			showSendMessageForm();
		
		if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_support_inbox"))
		{
			// The request goes out before the inbox is shown; the list is filled later by
			// onRetrieveSupportDataSuccess, and until then it shows whatever it last held.
			PDGSupportManager.getInstance().getSupportTicket();
			
			showInbox();
		}
		
		if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_support_send_cancel"))
			showSupportMainPage();
		
		if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_support_send_message"))
		{
			String subject = getEditTextComponent("id", "etxt_support_send_subject").getText().toString();
			String content = getEditTextComponent("id", "etxt_support_send_content").getText().toString();
			String category = getSpinnerComponent("id", "spin_support_category").getSelectedItem().toString();
			
			// Only subject and content are checked, because the spinner always has one of its six
			// categories selected.
			if(subject.length() == 0 || content.length() == 0)
				PDGUIManager.getInstance().createAlert(getActivity(), mPackageName, "Please fill in the form.");
			else
				PDGSupportManager.getInstance().sendSupportTicket(subject, content, category);
		}
		
		// The message view gets this listener in onRetrieveSupportMessageSuccess; tapping it hides
		// the message and shows the ticket list again.
		if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "layout_support_inbox_message"))
		{
			getListViewComponent("id", "list_support_inbox").setVisibility(View.VISIBLE);
			getComponent("id", "layout_support_inbox_message").setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
	{	
		// The list adapter is built over supportData itself, so the row position is also the
		// ticket index, and it is passed through so the success callback can find the same ticket.
		PDGSupportManager.getInstance().getSupportMessageDetail(
				PDGDataManager.getInstance().supportData.get(position),
			    position);
	}

	@Override
	public void onSendSupportTicketSuccess()
	{
		Log.i("ProdigySDK", "Support ticket sent!");
		
		Toast.makeText(getActivity(), "Support ticket sent.", Toast.LENGTH_SHORT).show();
		
		// Returning to the main page also clears the form through resetForm.
		showSupportMainPage();
	}
	
	@Override
	public void onRetrieveSupportData()
	{
		// The spinner shown here is hidden by each of the success and error callbacks below.
		PDGUIManager.getInstance().showSpinner(getActivity());
		
		Log.i("ProdigySDK", "Retrieving data!");
	}

	@Override
	public void onRetrieveSupportDataSuccess()
	{
		PDGUIManager.getInstance().hideSpinner(getActivity());
		
		Log.i("ProdigySDK", "Retrieve data success!");
		
		// In both branches the message detail is hidden. With data, the list replaces the empty
		// text; with none, the empty text replaces the list.
		if(PDGDataManager.getInstance().supportData.size() > 0)
		{
			int resourceId = PDGTools.getResourceIdByName(mPackageName, "layout", "support_subject_list_view");
			// A new adapter is built on every success, over the current supportData list and with
			// each row laid out by support_subject_list_view.
			PDGSupportSubjectListAdapter adapter = new PDGSupportSubjectListAdapter(
					getActivity(),
					resourceId,
					PDGDataManager.getInstance().supportData,
					mPackageName
			    );
			
			getListViewComponent("id", "list_support_inbox").setAdapter(adapter);
			getListViewComponent("id", "list_support_inbox").setOnItemClickListener(this);
			getListViewComponent("id", "list_support_inbox").setVisibility(View.VISIBLE);
			getTextViewComponent("id", "txt_support_inbox_empty").setVisibility(View.GONE);
			getComponent("id", "layout_support_inbox_message").setVisibility(View.GONE);
		}
		else
		{
			getListViewComponent("id", "list_support_inbox").setVisibility(View.GONE);
			getTextViewComponent("id", "txt_support_inbox_empty").setVisibility(View.VISIBLE);
			getComponent("id", "layout_support_inbox_message").setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onRetrieveSupportMessageSuccess(int position)
	{
		PDGUIManager.getInstance().hideSpinner(getActivity());
		
		Log.i("ProdigySDK", "Retrieve message success!");
		
		getListViewComponent("id", "list_support_inbox").setVisibility(View.GONE);
		getTextViewComponent("id", "txt_support_inbox_empty").setVisibility(View.GONE);
		getComponent("id", "layout_support_inbox_message").setVisibility(View.VISIBLE);
		getComponent("id", "layout_support_inbox_message").setOnClickListener(this);
		
		// The position indexes supportData exactly as it did in the request, and the ticket's
		// thread list must hold at least one message or get(0) throws.
		PDGSupportTicketData supportTicketData = PDGDataManager.getInstance().supportData.get(position);
		PDGSupportMessageData supportMessageData = supportTicketData.getThreadList().get(0);
		
		getTextViewComponent("id", "txt_support_inbox_subject").setText("Subject: " + supportTicketData.getSubject());
		getTextViewComponent("id", "txt_support_inbox_time").setText(supportMessageData.getCreatedTime());
		getTextViewComponent("id", "txt_support_inbox_user").setText("User " + supportTicketData.getUserId());
		getTextViewComponent("id", "txt_support_inbox_content").setText(supportMessageData.getContent());
	}

	@Override
	public void onRetrieveSupportDataError(String error)
	{
		// On error the spinner is hidden and the data is only logged; the visible views keep their
		// state.
		PDGUIManager.getInstance().hideSpinner(getActivity());
		
		Log.i("ProdigySDK", "Error retrieving data!");
	}
	
	public void showSupportMainPage()
	{
		getComponent("id", "layout_support_btngroup").setVisibility(View.VISIBLE);
		getComponent("id", "layout_support_send").setVisibility(View.GONE);
		getComponent("id", "layout_support_inbox").setVisibility(View.GONE);
		
		resetForm();
	}
	
	/**
	 * Unlike showSupportMainPage, this leaves the form fields as they are.
	 */
	public void showSendMessageForm()
	{
		getComponent("id", "layout_support_btngroup").setVisibility(View.GONE);
		getComponent("id", "layout_support_send").setVisibility(View.VISIBLE);
		getComponent("id", "layout_support_inbox").setVisibility(View.GONE);
	}
	
	public void showInbox()
	{
		getComponent("id", "layout_support_btngroup").setVisibility(View.GONE);
		getComponent("id", "layout_support_send").setVisibility(View.GONE);
		getComponent("id", "layout_support_inbox").setVisibility(View.VISIBLE);
	}
	
	/**
	 * Clears both text fields and sets the category back to the first entry.
	 */
	public void resetForm()
	{
		getEditTextComponent("id", "etxt_support_send_subject").setText("");
		getEditTextComponent("id", "etxt_support_send_content").setText("");
		getSpinnerComponent("id", "spin_support_category").setSelection(0);
	}
	
	/**
	 * Returns a plain View so it can be used for layouts of any type; like the typed helpers, it
	 * resolves the id again on every call.
	 */
	View getComponent(String type, String id)
	{
		return rootView.findViewById(PDGTools.getResourceIdByName(mPackageName, type, id));
	}
	
	TextView getTextViewComponent(String type, String id)
	{
		return (TextView) rootView.findViewById(PDGTools.getResourceIdByName(mPackageName, type, id));
	}
	
	EditText getEditTextComponent(String type, String id)
	{
		return (EditText) rootView.findViewById(PDGTools.getResourceIdByName(mPackageName, type, id));
	}

	Button getButtonComponent(String type, String id)
	{
		return (Button) rootView.findViewById(PDGTools.getResourceIdByName(mPackageName, type, id));
	}
	
	ListView getListViewComponent(String type, String id)
	{
		return (ListView) rootView.findViewById(PDGTools.getResourceIdByName(mPackageName, type, id));
	}
	
	Spinner getSpinnerComponent(String type, String id)
	{
		return (Spinner) rootView.findViewById(PDGTools.getResourceIdByName(mPackageName, type, id));
	}
	
	/**
	 * getIdentifier returns 0 when the host package has no drawable of that name.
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
