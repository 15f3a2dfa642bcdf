/*
 * Builds the first login screen: it inflates a layout found by name, gives its three login buttons
 * and the terms checkbox drawables looked up by name in the host app's package, and sends their
 * clicks and the dialog buttons' clicks into one onClick. A login choice goes ahead only when
 * cBoxChecked is true; otherwise the agreement dialog is shown. Facebook login goes to PDGManager,
 * email login switches panels through PDGUIManager, and guest login first opens a confirmation
 * dialog whose OK button asks PDGManager to register a guest. All three dialogs are built in
 * onCreateView, and onClick uses them without null checks, so they must exist before any click
 * arrives.
 */
package com.alvovan.sdk.ui;

import android.app.Dialog;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvovan.sdk.core.PDGManager;
import com.alvovan.sdk.util.PDGTools;

public class PDGLoginFragment extends Fragment implements View.OnClickListener {

    private View rootView;
    private String mPackageName;

    /**
     * Follows the terms checkbox and changes only in onClick when the box itself is clicked; it
     * starts false, so every login button opens the agreement dialog until the user ticks the box.
     */
    private boolean cBoxChecked = false;

    /**
     * The three dialogs are created once in onCreateView and reused; their buttons report back to
     * this fragment's onClick.
     */
    private Dialog popUpAgreement;
    private Dialog popUpGuessAlert;
    private Dialog popUpComingSoon;

    /**
     * Set to this in onCreateView and passed as the click listener to the dialog buttons, so those
     * clicks reach the same onClick as the screen's own controls.
     */
    private PDGLoginFragment loginFragment;

    /**
     * Inflates and styles the screen, wires every control to this fragment, then builds the
     * dialogs; the order matters because the dialog builders read mPackageName and getActivity().
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loginFragment = this;
        // Every resource lookup in this class goes by name within the host activity's package, so
        // this must be set before any helper or create method runs.
        mPackageName = getActivity().getPackageName();

        // set content view
        int resid = PDGTools.getResourceIdByName(mPackageName, "layout", "login_fragment");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(resid, container, false);

        // change UI items to match custom UI
        RelativeLayout fragmentContainer = (RelativeLayout)rootView;
        // The root of login_fragment is cast to RelativeLayout here, so that layout's root must be
        // a RelativeLayout or a ClassCastException is thrown.
        fragmentContainer.setBackgroundResource(imageId("bg_main_container"));

        // Each getButtonComponent call repeats the name lookup and findViewById, so each button is
        // found once for its background and again for its listener.
        getButtonComponent("id", "btn_login_facebook").setBackgroundResource(imageId("facebook_btn_1"));
        getButtonComponent("id", "btn_login_facebook").setOnClickListener(this);

        getButtonComponent("id", "btn_login_prodigy").setBackgroundResource(imageId("email_btn_1"));
        getButtonComponent("id", "btn_login_prodigy").setOnClickListener(this);

        getButtonComponent("id", "btn_login_guest").setBackgroundResource(imageId("guest_btn_1"));
        getButtonComponent("id", "btn_login_guest").setOnClickListener(this);

        resid = PDGTools.getResourceIdByName(mPackageName, "id", "cbox_tocpp");
        // The checkbox reports clicks rather than state changes; onClick reads isChecked() after
        // the click has already toggled it.
        CheckBox cBox = (CheckBox)rootView.findViewById(resid);
        cBox.setOnClickListener(this);

        resid = PDGTools.getResourceIdByName(mPackageName, "id", "txt_tocpp");
        TextView txt = (TextView)rootView.findViewById(resid);
        txt.setText("I agree to the Privacy Policy and Term of Service");
        // 0xFF000000 is ARGB with full alpha, so the text is opaque black.
        txt.setTextColor(0xFF000000);
        PDGTools.addLinks(txt, "Privacy Policy", "http://studio.example/privacy-policy.php");
        PDGTools.addLinks(txt, "Term of Service", "http://studio.example/privacy-policy.php");

        // The dialogs need getActivity() and the resolved package name, and onClick dereferences
        // them without checks, so they are built here before the view is returned.
        createPopUpAgreement();
        createPopUpGuessAlert();
        createPopUpComingSoon();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Compares the clicked view's id with ids looked up by name, one independent if per control,
     * and the lookups are repeated on every click.
     */
    @Override
    public void onClick(View view) {
        // proceed with facebook login
        if (view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_login_facebook")) {
            // Facebook login requires the terms box to be ticked; otherwise the agreement dialog
            // is shown and no login starts.
            if (cBoxChecked) {
                PDGManager.getInstance().doLoginFacebook(getActivity());
            }
            else {
                popUpAgreement.show();
            }
        }

        // Proceed with prodigy login
        if (view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_login_prodigy")) {
            if (cBoxChecked) {
                // Email login does not call PDGManager here; it only asks PDGUIManager to switch
                // to the email login panel.
                PDGUIManager.getInstance().panelToShow(PDGUIManager.Panel.PanelLoginEmail);
            }
            else {
                popUpAgreement.show();
            }
        }

        // show alert if proceed to login as guest
        if (view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_login_guest")) {
            if (cBoxChecked) {
                // Guest login takes two steps: this opens the confirmation dialog, and the
                // registration starts only from that dialog's OK button below.
                popUpGuessAlert.show();
            }
            else {
                popUpAgreement.show();
            }
        }

        // tocpp checkbox toggle
        if (view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "cbox_tocpp")) {
            // The cast is safe only because this id belongs to the CheckBox wired in onCreateView.
            cBoxChecked = ((CheckBox)view).isChecked();
        }

        // pop up OK button
        if (view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_agreement_ok")) {
            // The agreement and coming-soon dialogs inflate the same layout, so both OK buttons
            // carry btn_agreement_ok; whether the agreement dialog is showing decides which dialog
            // this click closes.
            if (popUpAgreement.isShowing()) {
                popUpAgreement.dismiss();
            }
            else {
                popUpComingSoon.dismiss();
            }
        }

        // pop up cancel button
        if (view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_guess_alert_cancel")) {
            popUpGuessAlert.dismiss();
        }

        // pop up OK button
        if (view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_guess_alert_ok")) {
            // The dialog is closed before the guest registration starts for the hosting activity.
            popUpGuessAlert.dismiss();
            PDGManager.getInstance().doRegisterGuest(getActivity());
        }

    }

    /**
     * Builds a titleless dialog that an outside tap cannot close, so it is closed only through its
     * OK button, which routes back into onClick.
     */
    void createPopUpAgreement(){

        int resid = PDGTools.getResourceIdByName(mPackageName, "layout", "login_fragment_agreement_popup");
        popUpAgreement = new Dialog(getActivity());
        popUpAgreement.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUpAgreement.setContentView(resid);
        popUpAgreement.setCanceledOnTouchOutside(false);
        // The transparent window background leaves the bg_popup drawable on the inner layout as
        // the visible frame.
        popUpAgreement.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        resid = PDGTools.getResourceIdByName(mPackageName, "id", "layout_agreement");
        LinearLayout layout = (LinearLayout)popUpAgreement.findViewById(resid);
        layout.setBackgroundResource(imageId("bg_popup"));

        resid = PDGTools.getResourceIdByName(mPackageName, "id", "txt_agreement");
        TextView txt = (TextView)popUpAgreement.findViewById(resid);
        txt.setText("You must agree to our Privacy Policy and Term of Service first before you can proceed.");

        resid = PDGTools.getResourceIdByName(mPackageName, "id", "btn_agreement_ok");
        Button btn = (Button)popUpAgreement.findViewById(resid);
        btn.setBackgroundResource(imageId("btn_ok"));
        btn.setTextColor(0xFFFFFFFF);
        btn.setOnClickListener(loginFragment);
    }

    void createPopUpGuessAlert(){

        int resid = PDGTools.getResourceIdByName(mPackageName, "layout", "login_fragment_guess_alert_popup");
        popUpGuessAlert = new Dialog(getActivity());
        popUpGuessAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUpGuessAlert.setContentView(resid);
        popUpGuessAlert.setCanceledOnTouchOutside(false);
        popUpGuessAlert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        resid = PDGTools.getResourceIdByName(mPackageName, "id", "layout_guess_alert");
        LinearLayout layout = (LinearLayout)popUpGuessAlert.findViewById(resid);
        layout.setBackgroundResource(imageId("bg_popup"));

        resid = PDGTools.getResourceIdByName(mPackageName, "id", "txt_guess_alert");
        TextView txt = (TextView)popUpGuessAlert.findViewById(resid);
        txt.setText("Login as Guest, you need to verify your facebook or phone number to keep your game progress.");

        resid = PDGTools.getResourceIdByName(mPackageName, "id", "btn_guess_alert_cancel");
        Button btn = (Button)popUpGuessAlert.findViewById(resid);
        btn.setBackgroundResource(imageId("btn_cancel"));
        btn.setTextColor(0xFFFFFFFF);
        btn.setOnClickListener(loginFragment);

        resid = PDGTools.getResourceIdByName(mPackageName, "id", "btn_guess_alert_ok");
        Button btn1 = (Button)popUpGuessAlert.findViewById(resid);
        btn1.setBackgroundResource(imageId("btn_ok"));
        btn1.setTextColor(0xFFFFFFFF);
        btn1.setOnClickListener(loginFragment);
    }

    /**
     * Reuses the agreement layout with another background, hides its text and clears the button
     * label, so the drawables carry the whole message; the OK button keeps the agreement id, which
     * onClick relies on.
     */
    void createPopUpComingSoon(){
        int resid = PDGTools.getResourceIdByName(mPackageName, "layout", "login_fragment_agreement_popup");
        popUpComingSoon = new Dialog(getActivity());
        popUpComingSoon.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUpComingSoon.setContentView(resid);
        popUpComingSoon.setCanceledOnTouchOutside(false);
        popUpComingSoon.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        resid = PDGTools.getResourceIdByName(mPackageName, "id", "layout_agreement");
        LinearLayout layout = (LinearLayout)popUpComingSoon.findViewById(resid);
        layout.setBackgroundResource(imageId("bg_popup_coming_soon"));

        resid = PDGTools.getResourceIdByName(mPackageName, "id", "txt_agreement");
        TextView txt = (TextView)popUpComingSoon.findViewById(resid);
        txt.setVisibility(View.INVISIBLE);

        resid = PDGTools.getResourceIdByName(mPackageName, "id", "btn_agreement_ok");
        Button btn = (Button)popUpComingSoon.findViewById(resid);
        btn.setBackgroundResource(imageId("ok_btn"));
        btn.setText("");
        btn.setOnClickListener(loginFragment);
    }

    /**
     * Finds a view by resource name inside rootView, so it works only after onCreateView has
     * inflated it, and returns null when no view there has the resolved id.
     */
    View getComponent(String type, String id){
        int resid = PDGTools.getResourceIdByName(mPackageName, type, id);
        View view = rootView.findViewById(resid);
        return view;
    }

    TextView getTextViewComponent(String type, String id){
        int resid = PDGTools.getResourceIdByName(mPackageName, type, id);
        TextView view = (TextView)rootView.findViewById(resid);
        return view;
    }

    EditText getEditTextComponent(String type, String id){
        int resid = PDGTools.getResourceIdByName(mPackageName, type, id);
        EditText view = (EditText)rootView.findViewById(resid);
        return view;
    }

    Button getButtonComponent(String type, String id){
        int resid = PDGTools.getResourceIdByName(mPackageName, type, id);
        Button view = (Button)rootView.findViewById(resid);
        return view;
    }

    /**
     * Resources.getIdentifier returns 0 when the package has no drawable with that name, and
     * setBackgroundResource(0) then clears the background instead of failing.
     */
    int imageId(String img){
        int resid = getActivity().getResources().getIdentifier(img, "drawable", mPackageName);
        return resid;
    }
}
