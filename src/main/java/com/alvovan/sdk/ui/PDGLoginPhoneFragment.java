/*
 * Drives the phone-number screen, which switches one layout between three states by toggling
 * visibility: login, forgot password and register. isLoginPage records whether the login state is
 * current, so the close button either returns to the main login panel or resets this screen to
 * login. Each submit path checks its inputs, takes the dialing code out of the selected country
 * entry and passes the values to PDGManager. The login and register paths also save the code and
 * number in preferences, and the activation-code dialog reads them back when its send button is
 * pressed. Country entries come from a stored preference array and are reloaded when the fragment
 * is shown again while holding at most one entry.
 */
package com.alvovan.sdk.ui;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvovan.sdk.core.PDGManager;
import com.alvovan.sdk.util.PDGTools;

import java.util.ArrayList;
import java.util.Arrays;

public class PDGLoginPhoneFragment extends Fragment implements View.OnClickListener{

    private View rootView;
    private String mPackageName;

    // spinner for country code
    private ArrayAdapter<String> adapter;
    /**
     * Raw country entries from the countryCode preference; the adapter works on its own ArrayList
     * copy, so later changes to this array do not reach the spinner.
     */
    private String[] spinnerItems;
    private Spinner spin;

    // edit text
    private EditText eTxtPhoneNum;
    /**
     * These cached fields point to the same views that getEditTextComponent finds by the same
     * names, so reads through either path return the same text.
     */
    private EditText eTxtPassword;

    // popups
    private Dialog popUpGetCode;

    // toggle flag
    private boolean isLoginPage = true;

    // current instance
    private PDGLoginPhoneFragment loginPhoneFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedinstanceState){
        // Kept so createPopUpGetCode can register this fragment as the listener for the dialog
        // buttons.
        loginPhoneFragment = this;
        mPackageName = getActivity().getPackageName();

        // set content view
        int resid = PDGTools.getResourceIdByName(mPackageName, "layout", "login_phone_fragment");
        rootView = inflater.inflate(resid, container, false);

        resid = PDGTools.getResourceIdByName(mPackageName, "id", "img_login_phone_close");
        // Resources.getIdentifier returns 0 if no close_btn drawable exists, which would leave the
        // image without a background.
        int imageid = getActivity().getResources().getIdentifier("close_btn", "drawable", mPackageName);
        ImageView img = (ImageView)rootView.findViewById(resid);
        img.setBackgroundResource(imageid);

        // The close control is split: the icon is drawn on img_login_phone_close while clicks come
        // from btn_login_phone_close, whose background 0x00000000 has zero alpha and is fully
        // transparent.
        resid = PDGTools.getResourceIdByName(mPackageName, "id", "btn_login_phone_close");
        Button btn = (Button)rootView.findViewById(resid);
        btn.setBackgroundColor(0x00000000);
        btn.setOnClickListener(this);

        // country codes for spinner
        spinnerItems = PDGTools.getPrefsStringArray(getActivity(), "countryCode");
        // Arrays.asList gives a fixed-size list, so the entries are copied into an ArrayList; the
        // clear and addAll in onHiddenChanged need a list that can change size.
        ArrayList<String> list = new ArrayList<String>(Arrays.asList(spinnerItems));
        // No separate dropdown resource is set, so simple_spinner_dropdown_item is used for both
        // the closed spinner and its open list.
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, list);

        resid = PDGTools.getResourceIdByName(mPackageName, "id", "spin_login_phone_number");
        spin = (Spinner)rootView.findViewById(resid);
        spin.setAdapter(adapter);

        // initialize editText
        resid = PDGTools.getResourceIdByName(mPackageName, "id", "etxt_login_phone_number");
        eTxtPhoneNum = (EditText)rootView.findViewById(resid);
        eTxtPhoneNum.setTextColor(0xFF000000);

        resid = PDGTools.getResourceIdByName(mPackageName, "id", "etxt_login_phone_password");
        eTxtPassword = (EditText)rootView.findViewById(resid);
        eTxtPassword.setTextColor(0xFF000000);

        // set buttons
        getButtonComponent("id", "btn_login_phone_confirm").setBackgroundResource(imageId("green_btn"));
        // 0xFFFFFFFF is opaque white text on the green and blue button drawables.
        getButtonComponent("id", "btn_login_phone_confirm").setTextColor(0xFFFFFFFF);
        getButtonComponent("id", "btn_login_phone_confirm").setOnClickListener(this);

        getButtonComponent("id", "btn_login_phone_register").setBackgroundResource(imageId("blue_btn"));
        getButtonComponent("id", "btn_login_phone_register").setTextColor(0xFFFFFFFF);
        getButtonComponent("id", "btn_login_phone_register").setOnClickListener(this);

        // set TextView
        getTextViewComponent("id", "txt_login_phone_forgot").setTextColor(0xFF0000FF);
        // 0xFF0000FF is opaque blue, so the forgot-password text reads as a link; it is clickable
        // through this listener rather than through a link span.
        getTextViewComponent("id", "txt_login_phone_forgot").setOnClickListener(this);

        // create popUp
        createPopUpGetCode();

        return rootView;
    }

    /**
     * Called when the fragment is shown or hidden through a transaction; it uses adapter and
     * rootView, so it relies on onCreateView having run.
     */
    @Override
    public void onHiddenChanged (boolean hidden) {
        // Reloads only on show and only when the spinner holds one entry or none, so an empty or
        // near-empty list from creation time can fill once the preference has more entries,
        // without rebuilding a full list each time.
        if (!hidden && adapter.getCount() <= 1) {
            spinnerItems = PDGTools.getPrefsStringArray(getActivity(), "countryCode");
            ArrayList<String> list = new ArrayList<String>(Arrays.asList(spinnerItems));
            adapter.clear();
            adapter.addAll(list);
            int resid = PDGTools.getResourceIdByName(mPackageName, "id", "spin_login_phone_number");
            spin = (Spinner) rootView.findViewById(resid);
            spin.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View view){
        // In the login state the close button leaves for the main login panel; from forgot
        // password or register it only returns this screen to the login state.
        if (view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_login_phone_close")){
            if (isLoginPage){
                PDGUIManager.getInstance().panelToShow(PDGUIManager.Panel.PanelLogin);
            }
            else {
                changeStateLoginPage();
            }
        }

        // login with phone number
        if (view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_login_phone_confirm")){
            // Login needs a non-empty number and password and a selected country; the lengths are
            // read through fresh lookups, while the values below come from the cached fields,
            // which hold the same views.
            if (getEditTextComponent("id", "etxt_login_phone_number").length() > 0 &&
                    getEditTextComponent("id", "etxt_login_phone_password").length() > 0 && spin.getSelectedItem() != null) {
                // get input from spinner(country) and user input for phone number and password
                String chosenCountryCode = spin.getSelectedItem().toString();
                // Each spinner entry must contain " - ". For example, "Country - 123" becomes " -
                // 123" after substring, and the regex then strips every hyphen along with one
                // space on each side, giving "123". An entry without " - " makes indexOf return
                // -1, and substring then throws. An empty spinner has no selected item, so the
                // check above gives it the message instead.
                String chosenCode = chosenCountryCode.substring(chosenCountryCode.indexOf(" - ")).replaceAll("\\s?-\\s?", "");
                String phoneNum = eTxtPhoneNum.getText().toString();
                String password = eTxtPassword.getText().toString();

                // The log line contains the country entry, the extracted code and the phone
                // number, but not the password.
                Log.i("ProdigySDK", ">>> LOGIN_BY_PHONE:: " + chosenCountryCode + " :: " + chosenCode + " - " + phoneNum);

                // store locally, necessary data for later use on activate user phone number
                PDGTools.savePrefsString(getActivity(), "chosenCode", chosenCode);
                // Both keys are overwritten on every valid login or register submit, so the
                // activation branch always reads the pair saved last.
                PDGTools.savePrefsString(getActivity(), "userPhoneNum", phoneNum);

                // The password goes straight to PDGManager and is not saved to preferences.
                PDGManager.getInstance().doLoginWithPhoneNumber(chosenCode, phoneNum, password);
            }
            else {
                // The message area is made visible with red text (0xFFFF0000 is opaque red); it
                // stays visible until one of the changeState methods sets it to GONE again.
                getComponent("id", "layout_login_phone_message").setVisibility(View.VISIBLE);
                getTextViewComponent("id", "txt_login_phone_message").setTextColor(0xFFFF0000);
                getTextViewComponent("id", "txt_login_phone_message").setText("please fill in your phone number and password.");
            }
        }

        if (view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "txt_login_phone_forgot")){
            changeStateForgotPassword();
        }

        if (view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_login_phone_register")){
            changeStateRegister();
        }

        // request a password reset for the phone number
        if (view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_login_phone_get_password")) {
            // Only the number and a selected country are required here, because the
            // forgot-password state hides the password row.
            if (getEditTextComponent("id", "etxt_login_phone_number").length() > 0 && spin.getSelectedItem() != null) {
                String chosenCountryCode = spin.getSelectedItem().toString();
                // The same extraction as in the login branch, with the same requirement that the
                // entry contain " - ".
                String chosenCode = chosenCountryCode.substring(chosenCountryCode.indexOf(" - ")).replaceAll("\\s?-\\s?", "");
                String phoneNum = eTxtPhoneNum.getText().toString();

                Log.i("ProdigySDK", ">>> FORGOT_PWD:: " + chosenCountryCode + " :: " + chosenCode + " - " + phoneNum);

                // Unlike login and register, this path saves nothing to preferences, so a later
                // activation still uses the code and number from the last login or register.
                PDGManager.getInstance().doProcForgotPassword(chosenCode, phoneNum);
            }
            else {
                getComponent("id", "layout_login_phone_message").setVisibility(View.VISIBLE);
                getTextViewComponent("id", "txt_login_phone_message").setTextColor(0xFFFF0000);
                getTextViewComponent("id", "txt_login_phone_message").setText("please fill in your phone number.");
            }
        }

        // register with phone number
        if (view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_login_phone_get_code")){
            // Registration needs the same three inputs as login; the code dialog opens before
            // doRegisterWithPhone is called, whatever that call's outcome.
            if (getEditTextComponent("id", "etxt_login_phone_number").length() > 0 &&
                    getEditTextComponent("id", "etxt_login_phone_password").length() > 0 && spin.getSelectedItem() != null) {
                // pop up for input activation code sent to phone number
                popUpGetCode.show();

                // get input from spinner(country) and user input for phone number and password
                String chosenCountryCode = spin.getSelectedItem().toString();
                String chosenCode = chosenCountryCode.substring(chosenCountryCode.indexOf(" - ")).replaceAll("\\s?-\\s?", "");
                String phoneNum = eTxtPhoneNum.getText().toString();
                String password = eTxtPassword.getText().toString();

                Log.i("ProdigySDK", ">>> REG_BY_PHONE:: " + chosenCountryCode + " :: " + chosenCode + " - " + phoneNum);

                // store locally, necessary data for later use on activate user phone number
                PDGTools.savePrefsString(getActivity(), "chosenCode", chosenCode);
                // Saved so the activation branch can send the code and number after the fields
                // have been cleared or changed.
                PDGTools.savePrefsString(getActivity(), "userPhoneNum", phoneNum);

                PDGManager.getInstance().doRegisterWithPhone(chosenCode, phoneNum, password);
            }
            else {
                getComponent("id", "layout_login_phone_message").setVisibility(View.VISIBLE);
                getTextViewComponent("id", "txt_login_phone_message").setTextColor(0xFFFF0000);
                getTextViewComponent("id", "txt_login_phone_message").setText("please fill in your phone number and password.");
            }
        }

        // cancel send activation code popup
        if (view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_get_code_close")) {
            // Closing the dialog keeps the saved code and number, so reopening it through register
            // overwrites them with fresh values.
            popUpGetCode.dismiss();
        }

        // send activation code to server
        if (view.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_get_code")) {
            // The dialog is dismissed first; its content view stays attached to the dialog, so the
            // code field can still be read below.
            popUpGetCode.dismiss();

            // get user input for activation code
            int resid = PDGTools.getResourceIdByName(mPackageName, "id", "etxt_get_code");
            EditText etxtCode = (EditText)popUpGetCode.findViewById(resid);

            // retrieve locally stored code and phone number
            String cc = PDGTools.getPrefsString(getActivity(), "chosenCode");
            // cc and pn come from preferences rather than the screen fields, which may have been
            // cleared by a state change since the register submit.
            String pn = PDGTools.getPrefsString(getActivity(), "userPhoneNum");
            String code = etxtCode.getText().toString();

            Log.i("ProdigySDK", ">>> CODE_ACTIVATE");

            // The typed code is sent as entered, together with the saved dialing code and number.
            PDGManager.getInstance().doProcActivationCode(cc, pn, code);
        }
    }

    /**
     * Returns to the login state: shows the password row and the confirm, register and forgot
     * controls, hides the get-password and get-code buttons, clears both fields and the message
     * area.
     */
    private void changeStateLoginPage(){
        isLoginPage = true;

        getComponent("id", "layout_login_phone_password").setVisibility(View.VISIBLE);
        getButtonComponent("id", "btn_login_phone_confirm").setVisibility(View.VISIBLE);
        getButtonComponent("id", "btn_login_phone_register").setVisibility(View.VISIBLE);
        getTextViewComponent("id", "txt_login_phone_forgot").setVisibility(View.VISIBLE);

        getTextViewComponent("id", "etxt_login_phone_number").setText("");
        getTextViewComponent("id", "etxt_login_phone_password").setText("");
        // Masking is restored because changeStateRegister switches the password field to visible
        // text.
        getTextViewComponent("id", "etxt_login_phone_password").setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        getButtonComponent("id", "btn_login_phone_get_password").setVisibility(View.GONE);
        getButtonComponent("id", "btn_login_phone_get_code").setVisibility(View.GONE);

        getComponent("id", "layout_login_phone_message").setVisibility(View.GONE);
    }

    /**
     * Hides the password row so the only input is the number; the get-password button gets its
     * drawable, colour and listener here rather than in onCreateView, so it is wired only after
     * this state has been entered once.
     */
    private void changeStateForgotPassword(){
        isLoginPage = false;

        getComponent("id", "layout_login_phone_password").setVisibility(View.GONE);
        getButtonComponent("id", "btn_login_phone_confirm").setVisibility(View.GONE);
        getButtonComponent("id", "btn_login_phone_register").setVisibility(View.GONE);
        getTextViewComponent("id", "txt_login_phone_forgot").setVisibility(View.GONE);

        getTextViewComponent("id", "etxt_login_phone_number").setText("");
        // The hidden password field is cleared too, so returning to login does not bring back old
        // text.
        getTextViewComponent("id", "etxt_login_phone_password").setText("");

        getButtonComponent("id", "btn_login_phone_get_password").setBackgroundResource(imageId("blue_btn"));
        getButtonComponent("id", "btn_login_phone_get_password").setTextColor(0xFFFFFFFF);
        getButtonComponent("id", "btn_login_phone_get_password").setOnClickListener(this);
        getButtonComponent("id", "btn_login_phone_get_password").setVisibility(View.VISIBLE);

        getComponent("id", "layout_login_phone_message").setVisibility(View.GONE);
    }

    /**
     * Keeps the password row visible and shows the password as plain text while the user chooses
     * it; the get-code button is wired on entry, as get-password is in the forgot state.
     */
    private void changeStateRegister(){
        isLoginPage = false;

        getButtonComponent("id", "btn_login_phone_confirm").setVisibility(View.GONE);
        getButtonComponent("id", "btn_login_phone_register").setVisibility(View.GONE);
        getTextViewComponent("id", "txt_login_phone_forgot").setVisibility(View.GONE);

        getTextViewComponent("id", "etxt_login_phone_number").setText("");
        getTextViewComponent("id", "etxt_login_phone_password").setText("");
        getTextViewComponent("id", "etxt_login_phone_password").setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

        getButtonComponent("id", "btn_login_phone_get_code").setBackgroundResource(imageId("blue_btn"));
        getButtonComponent("id", "btn_login_phone_get_code").setTextColor(0xFFFFFFFF);
        getButtonComponent("id", "btn_login_phone_get_code").setOnClickListener(this);
        getButtonComponent("id", "btn_login_phone_get_code").setVisibility(View.VISIBLE);

        getComponent("id", "layout_login_phone_message").setVisibility(View.GONE);
    }

    /**
     * Builds the titleless activation dialog, which an outside tap cannot close; its close and
     * send buttons route into this fragment's onClick. It reads mPackageName and getActivity(), so
     * it must run after onCreateView has set them.
     */
    public void createPopUpGetCode(){
        int resid = PDGTools.getResourceIdByName(mPackageName, "layout", "login_phone_get_code_popup");
        popUpGetCode = new Dialog(getActivity());
        popUpGetCode.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUpGetCode.setContentView(resid);
        popUpGetCode.setCanceledOnTouchOutside(false);

        resid = PDGTools.getResourceIdByName(mPackageName, "id", "btn_get_code_close");
        Button btn = (Button)popUpGetCode.findViewById(resid);

        btn.setBackgroundResource(imageId("close_btn"));
        btn.setOnClickListener(loginPhoneFragment);

        resid = PDGTools.getResourceIdByName(mPackageName, "id", "layout_get_code");
        // The dialog's background drawable is resolved with getIdentifier directly, which gives
        // the same result as imageId for the same name.
        int backgroundId = getActivity().getResources().getIdentifier("base_popup", "drawable", mPackageName);
        LinearLayout layout = (LinearLayout)popUpGetCode.findViewById(resid);
        layout.setBackgroundResource(backgroundId);

        resid = PDGTools.getResourceIdByName(mPackageName, "id", "btn_get_code");
        Button btn2 = (Button)popUpGetCode.findViewById(resid);
        backgroundId = getActivity().getResources().getIdentifier("green_btn", "drawable", mPackageName);
        btn2.setBackgroundResource(backgroundId);
        btn2.setTextColor(0xFFFFFFFF);
        btn2.setOnClickListener(loginPhoneFragment);

        // The message text is set in code, so the layout's own text for this view is replaced.
        resid = PDGTools.getResourceIdByName(mPackageName, "id", "txt_get_code_message");
        TextView txt = (TextView)popUpGetCode.findViewById(resid);
        txt.setText("Check your message for the activation code.");
    }

    /**
     * Finds a view by resource name inside rootView, so it works only after onCreateView, and
     * returns null when no view there has the resolved id; views inside popUpGetCode are not
     * reachable through it.
     */
    View getComponent(String type, String id){
        int resid = PDGTools.getResourceIdByName(mPackageName, type, id);
        View view = rootView.findViewById(resid);
        return view;
    }

    /**
     * The cast means the resolved view must be a TextView or a subclass, which is why the state
     * methods can reach the EditText fields through it.
     */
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
     * Resources.getIdentifier returns 0 for an unknown drawable name, and setBackgroundResource(0)
     * then clears the background instead of failing.
     */
    int imageId(String img){
        int resid = getActivity().getResources().getIdentifier(img, "drawable", mPackageName);
        return resid;
    }
}
