/*
 * Shows the email sign-in form and a forgot-password dialog. onCreateView inflates the form,
 * styles and wires its buttons and the forgot-password text, and builds the dialog once through
 * createPopUpForgotPassword. The dialog's buttons also report to onClick, so one handler serves
 * both the form and the dialog. Valid input goes to PDGManager for login or a password reset.
 * Invalid input raises an alert through PDGUIManager, and navigating away asks PDGUIManager for
 * another panel.
 */
package com.alvovan.sdk.ui;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvovan.sdk.core.PDGManager;
import com.alvovan.sdk.util.PDGTools;

public class PDGLoginEmailFragment extends Fragment implements View.OnClickListener {

	private View rootView;
	private String mPackageName;
	/**
	 * Built once per view in createPopUpForgotPassword and shown or hidden from onClick. It keeps
	 * its typed text between showings.
	 */
	private Dialog popUpForgotPassword;
	/**
	 * These fields live in the dialog, not under rootView, so getEditTextComponent cannot find
	 * them; they are kept here instead.
	 */
	private EditText eTxtEmailForgot, eTxtEmailForgotConfirm;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedinstanceState) {
		mPackageName = getActivity().getPackageName();
		int resource = PDGTools.getResourceIdByName(mPackageName, "layout", "login_email_fragment");
		rootView = inflater.inflate(resource, container, false);
		
		LinearLayout mainContainer = (LinearLayout) rootView;
		mainContainer.setBackgroundResource(imageId( "bg_login_email"));
		
		resource = PDGTools.getResourceIdByName(mPackageName, "id", "btn_login_email");
		Button btnOK = (Button) rootView.findViewById(resource);
		btnOK.setBackgroundResource(imageId( "btn_ok"));
		btnOK.setOnClickListener(this);

		resource = PDGTools.getResourceIdByName(mPackageName, "id", "btn_show_register_email");
		Button btnShowRegisterEmail = (Button) rootView.findViewById(resource);
		btnShowRegisterEmail.setBackgroundResource(imageId( "btn_show_register_email"));
		btnShowRegisterEmail.setOnClickListener(this);
		
		resource = PDGTools.getResourceIdByName(mPackageName, "id", "btn_login_email_close");
		Button btnClose = (Button) rootView.findViewById(resource);
		btnClose.setBackgroundResource(imageId( "btn_close"));
		btnClose.setOnClickListener(this);
		
		resource = PDGTools.getResourceIdByName(mPackageName, "id", "tv_forgot_password");
		TextView txForgotPwd = (TextView) rootView.findViewById(resource);
		txForgotPwd.setText("Forgot your password?");
		txForgotPwd.setOnClickListener(this);

		// Must run before any click can arrive, since onClick and onDestroyView use
		// popUpForgotPassword directly.
		createPopUpForgotPassword();
		
		return rootView;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The next view builds its own dialog, so the hidden one is let go with this view.
		popUpForgotPassword.dismiss();
	}
	
	@Override
	public void onClick(View view) {
		// Each check is a separate if rather than an else-if. Since the ids differ, only one
		// branch matches a given click.
		if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_login_email_close")) {
			PDGUIManager.getInstance().panelToShow(PDGUIManager.Panel.PanelLogin);
		} 
        if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_login_email")) { 
			String email = getEditTextComponent("id", "etxt_login_email").getText().toString();
			String password = getEditTextComponent("id", "etxt_login_email_password").getText().toString();
			// The checks run in order: both fields must be non-empty, then the password needs at
			// least six characters. So "12345" raises an alert and "123456" goes on to
			// procLoginWithEmail.
			if(email.length() == 0 || password.length() == 0) {
                PDGUIManager.getInstance().createAlert(getActivity(), mPackageName, "Please fill in your email and password.");
            } else if(password.length() < 6) {
                PDGUIManager.getInstance().createAlert(getActivity(), mPackageName, "Password must be over 6 character long.");
            } else {
                procLoginWithEmail();
            }
        }
        if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_show_register_email")) {
        	PDGUIManager.getInstance().panelToShow(PDGUIManager.Panel.PanelRegisterEmail);
        }
        if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "tv_forgot_password")){
	   		popUpForgotPassword.show();
	   	}
	   	if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_forgot_password_close")){
	   		// hide, unlike dismiss, keeps the dialog and its field contents for the next time the
	   		// link is tapped.
	   		popUpForgotPassword.hide();
	   	}
	   	if(view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_forgot_password_confirm")){
			String emailForgot		 				= eTxtEmailForgot.getText().toString();
			String emailForgotConfirm 			= eTxtEmailForgotConfirm.getText().toString();
			// Both fields must be filled in and equal under String.equals, which is
			// case-sensitive. So "Ann@host" and "ann@host" are reported as not matching.
			if (emailForgot.length() == 0 || emailForgotConfirm.length() == 0) {
				PDGUIManager.getInstance().createAlert(this.getActivity(), mPackageName,"Please fill in the form.");
			}else if(!emailForgot.equals(emailForgotConfirm)) {
		 		PDGUIManager.getInstance().createAlert(this.getActivity(), mPackageName,"Email and confirm email must match.");
		 	}else {
		 		PDGManager.getInstance().doProcForgotPasswordWithEmail(emailForgot);
		 	}
	   	}
        
    }
	
	void procLoginWithEmail() {
		// Reads both fields again from rootView and passes them to PDGManager as typed, without
		// trimming. The caller has already validated them.
		int resource = PDGTools.getResourceIdByName(mPackageName, "id", "etxt_login_email");
		EditText eTxtEmail = (EditText) rootView.findViewById(resource);
		String email = eTxtEmail.getText().toString();
		resource = PDGTools.getResourceIdByName(mPackageName, "id", "etxt_login_email_password");
		EditText eTxtPassword = (EditText) rootView.findViewById(resource);
		String password = eTxtPassword.getText().toString();
		
		PDGManager.getInstance().doLoginWithEmail(email, password);
	}
	
	void createPopUpForgotPassword() {
	   	int resource = PDGTools.getResourceIdByName(mPackageName, "layout", "profile_forgot_pwd_popup");
	   
	   	popUpForgotPassword = new Dialog(this.getActivity());
	   	// Android requires window features to be requested before content is set, so this call
	   	// must come before setContentView.
	   	popUpForgotPassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // A transparent window background leaves only the bg_popup drawable visible around the
	    // content.
	    popUpForgotPassword.getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));
	    popUpForgotPassword.setContentView(resource);
	    // Touches outside the dialog do not close it, so the close button is the on-screen way
	    // out.
	    popUpForgotPassword.setCanceledOnTouchOutside(false);
	    
	    resource = PDGTools.getResourceIdByName(mPackageName, "id", "layout_forgot_password");
	    // These lookups go through the dialog, not rootView, because this layout was inflated into
	    // the dialog's own window.
	    RelativeLayout layout = (RelativeLayout)popUpForgotPassword.findViewById(resource);
		layout.setBackgroundResource(imageId("bg_popup"));

		resource = PDGTools.getResourceIdByName(mPackageName, "id", "etxt_email");
        eTxtEmailForgot = (EditText) popUpForgotPassword.findViewById(resource);
        resource = PDGTools.getResourceIdByName(mPackageName, "id", "etxt_confirm_email");
        eTxtEmailForgotConfirm = (EditText) popUpForgotPassword.findViewById(resource);
        
        resource = PDGTools.getResourceIdByName(mPackageName, "id", "btn_forgot_password_close");
        Button btn = (Button) popUpForgotPassword.findViewById(resource);
        btn.setBackgroundResource(imageId("btn_close2"));
        btn.setOnClickListener(this);
        
        resource = PDGTools.getResourceIdByName(mPackageName, "id", "btn_forgot_password_confirm");
        Button btnConfirm = (Button) popUpForgotPassword.findViewById(resource);
        btnConfirm.setBackgroundResource(imageId("btn_confirm_forgot_password"));
        btnConfirm.setOnClickListener(this);
	}
	
	/* components */

	EditText getEditTextComponent(String type, String name) {
		int id = PDGTools.getResourceIdByName(mPackageName, type, name);
		// Searches rootView only, so it finds the form fields but not the dialog's.
		return (EditText) rootView.findViewById(id);
	}

	Button getButtonComponent(String type, String name) {
		int id = PDGTools.getResourceIdByName(mPackageName, type, name);
		return (Button) rootView.findViewById(id);
	}
	
	/* components */
	
	int imageId(String img) {
		// Returns 0 when the host package has no drawable of that name.
		return this.getActivity().getResources().getIdentifier(img, "drawable", mPackageName);
	}
}
