/*
 * Collects an email, a password and a confirmation, and starts registration through PDGManager
 * once they pass local checks. onCreateView inflates the layout and routes the OK and close
 * buttons to onClick. A valid form leads to procRegisterWithEmail, which hands all three values to
 * PDGManager.doRegisterWithEmail; the close button switches the UI to the email login panel.
 */
package com.alvovan.sdk.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.alvovan.sdk.core.PDGManager;
import com.alvovan.sdk.util.PDGTools;

public class PDGRegisterEmailFragment extends Fragment implements View.OnClickListener {
	
	private View rootView;
	/**
	 * Host package name for the name-based lookups; it is set in onCreateView before any lookup
	 * runs.
	 */
	private String mPackageName;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedinstanceState)
	{	
		mPackageName = getActivity().getPackageName();
		int resourceId = PDGTools.getResourceIdByName(mPackageName, "layout", "register_email_fragment");
		rootView = inflater.inflate(resourceId, container, false);
		
		// The cast requires the root of register_email_fragment to be a LinearLayout.
		LinearLayout fragmentContainer = (LinearLayout) rootView;
		fragmentContainer.setBackgroundResource(imageId("bg_register_email"));
		
		resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "btn_register_email");
		Button btnOK = (Button) rootView.findViewById(resourceId);
		btnOK.setBackgroundResource(imageId("btn_ok"));
		btnOK.setOnClickListener(this);

		resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "btn_register_email_close");
		Button btnClose = (Button) rootView.findViewById(resourceId);
		btnClose.setBackgroundResource(imageId("btn_close"));
		btnClose.setOnClickListener(this);
		
		return rootView;
	}

	@Override
	public void onClick(View view)
	{
		// The checks run in order and only the first failure shows an alert: empty field, then
		// length, then mismatch. For example, "abc" in both password fields fails on length, and
		// the match check is never reached.
		if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_register_email"))
		{
			String email = getEditTextComponent("id", "etxt_register_email").getText().toString();
			String password = getEditTextComponent("id", "etxt_register_email_password").getText().toString();
			String confirmPassword = getEditTextComponent("id", "etxt_register_email_confirm_password").getText().toString();
			
			if(email.length() == 0 || password.length() == 0 || confirmPassword.length() == 0)
				PDGUIManager.getInstance().createAlert(getActivity(), mPackageName, "Please fill in the form.");
			else
			{	
				// A password of exactly 6 characters passes this check.
				if(password.length() < 6)
					PDGUIManager.getInstance().createAlert(getActivity(), mPackageName, "Password must be over 6 character long.");
				else
				{
					if(!password.equals(confirmPassword))
						PDGUIManager.getInstance().createAlert(getActivity(), mPackageName, "Password and confirm password must match.");
					else
						procRegisterWithEmail();
				}
			}
		}
		
		// This is a separate if, so the close button is matched on its own id whatever the OK
		// branch did.
		if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_register_email_close"))
			PDGUIManager.getInstance().panelToShow(PDGUIManager.Panel.PanelLoginEmail);
	}
	
	/**
	 * The three fields are read again from the views here instead of being passed in from onClick,
	 * and the confirmation is forwarded along with the password.
	 */
	void procRegisterWithEmail()
	{
		int resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "etxt_register_email");
		EditText eTxtEmail = (EditText) rootView.findViewById(resourceId);
		String email = eTxtEmail.getText().toString();
		
		resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "etxt_register_email_password");
		EditText eTxtPassword = (EditText) rootView.findViewById(resourceId);
		String password = eTxtPassword.getText().toString();
		
		resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "etxt_register_email_confirm_password");
		EditText eTxtPasswordConfirmation = (EditText) rootView.findViewById(resourceId);
		String passwordConfirmation = eTxtPasswordConfirmation.getText().toString();
		
		PDGManager.getInstance().doRegisterWithEmail(email, password, passwordConfirmation);
	}
	
	EditText getEditTextComponent(String type, String id)
	{
		return (EditText) rootView.findViewById(PDGTools.getResourceIdByName(mPackageName, type, id));
	}
	
	/**
	 * getIdentifier returns 0 when no drawable of that name exists in the host package.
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
