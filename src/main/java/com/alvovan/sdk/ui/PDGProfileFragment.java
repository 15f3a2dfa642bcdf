/*
 * Builds a profile screen whose layouts, views and drawables are all looked up by name at runtime
 * through the host activity's package, not through compile-time ids. onCreateView inflates the
 * layout, styles the read-only identity fields and buttons, builds the popup dialogs and registers
 * the fragment with PDGManager for user-data and server-time callbacks. A single onClick serves
 * every button, including those inside the dialogs, by comparing the clicked view's id with ids
 * resolved by name. Form checks run there before PDGManager is asked to change a password or bind
 * an email. User-data callbacks refill the fields through updateProfile, and server-time callbacks
 * seed a text view that a Handler then advances once a second.
 */
package com.alvovan.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvovan.sdk.core.PDGManager;
import com.alvovan.sdk.util.PDGDataManager;
import com.alvovan.sdk.util.PDGImageTools;
import com.alvovan.sdk.util.PDGTools;

import java.io.File;
import java.io.IOException;

public class PDGProfileFragment extends Fragment implements View.OnClickListener, PDGManager.UserDataListener,
        PDGManager.ServerTimeListener {

    // Variables
    private static final int SELECT_PICTURE = 1;

    // UI
    private View rootView;
    /**
     * The change-password, verify-email and logout popups are built once in onCreateView and
     * reused. Buttons call show() and hide() on the same Dialog objects rather than creating new
     * ones.
     */
    private Dialog popUpChangePassword, popUpVerifyPhone, popUpVerifyEmail, popUpLogout;
    /**
     * The three password fields are cached by createPopUpChangePassword so the confirm branch of
     * onClick can read them without another lookup.
     */
    private EditText eTxtOldPassword, eTxtNewPassword, eTxtNewPasswordConfirm, etEmail;
    /**
     * Host package name, which every by-name resource lookup and every id comparison in onClick
     * depends on. It is set at the start of onCreateView, so none of the helpers work before that
     * method has run.
     */
    private String mPackageName;
    /**
     * Created on the thread that builds the fragment and drives the one-second server clock.
     * removeCallbacksAndMessages(null) in onHiddenChanged and onDestroy clears its posts.
     */
    private Handler mHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must come first: the layout id and every view id below are resolved against this
        // package name.
        mPackageName = getActivity().getPackageName();

        // Load Layout
        int resourceId = PDGTools.getResourceIdByName(mPackageName, "layout", "profile_fragment_do");
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(resourceId, container, false);

        // Set User Profile
        getEditTextComponent("id", "etxt_profile_name").setEnabled(false);
        getEditTextComponent("id", "etxt_profile_name").setTextColor(Color.BLACK);
        getEditTextComponent("id", "etxt_profile_name").setBackgroundColor(Color.TRANSPARENT);

        // Like the name field above, this field is disabled so it acts as a display-only label.
        // Black text and a transparent background stop it from looking greyed out or boxed.
        getEditTextComponent("id", "etxt_role_id").setEnabled(false);
        getEditTextComponent("id", "etxt_role_id").setTextColor(Color.BLACK);
        getEditTextComponent("id", "etxt_role_id").setBackgroundColor(Color.TRANSPARENT);

        getEditTextComponent("id", "etxt_user_id").setEnabled(false);
        getEditTextComponent("id", "etxt_user_id").setTextColor(Color.BLACK);
        getEditTextComponent("id", "etxt_user_id").setBackgroundColor(Color.TRANSPARENT);

        String txtBindDescription = "Gift code will be sent after you bind using Email and Phone Number, make sure you use valid Email & Phone Number. (You only have one chance)";
        // The description text is set from code, so it replaces whatever text the layout provides.
        resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "tv_description");
        TextView tvDesc = (TextView) rootView.findViewById(resourceId);
        tvDesc.setText(txtBindDescription);

        // FB Bind
        resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "btn_profile_facebook_bind");
        Button btnFacebookBind = (Button) rootView.findViewById(resourceId);
        // imageId resolves the drawable by name. Android's getIdentifier returns 0 when nothing
        // matches, and a background resource of 0 leaves the button with no background.
        btnFacebookBind.setBackgroundResource(imageId("btn_profile_fb"));
        btnFacebookBind.setOnClickListener(this);

        // Email Bind
        resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "btn_profile_email_bind");
        Button btnEmailBind = (Button) rootView.findViewById(resourceId);
        btnEmailBind.setBackgroundResource(imageId("btn_profile_email"));
        btnEmailBind.setOnClickListener(this);

        // Logout
        resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "btn_profile_logout");
        Button btnLogout = (Button) rootView.findViewById(resourceId);
        btnLogout.setBackgroundResource(imageId("btn_profile_logout"));
        btnLogout.setOnClickListener(this);

        // Change Password
        resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "btn_profile_change_password");
        Button btnChangePwd = (Button) rootView.findViewById(resourceId);
        btnChangePwd.setBackgroundResource(imageId("btn_profile_change_pwd"));
        btnChangePwd.setOnClickListener(this);

        // Profile Picture
        getComponent("id", "btn_profile_profpic").setOnClickListener(this);
        // The flag is saved only after an earlier pick was copied and shown, so the stored file is
        // loaded only when one is expected to exist.
        if (PDGTools.getPrefsBool(getActivity(), "isPictureSet")) {
            setProfilePicture();
        }

        // Time
        getComponent("id", "layout_profile_server_time").setBackgroundResource(imageId("server_time_container"));

        // Create Pop Up Dialogs
        createPopUpChangePassword();
        // The dialogs are built after rootView and mPackageName are set, because their drawables
        // and id lookups need the package name and their buttons send clicks to this fragment.
        createPopUpVerifyEmail();
        createPopUpLogout();

        // Registration comes after inflation because both callbacks write into views under
        // rootView.
        PDGManager.getInstance().setUserDataListener(this);
        PDGManager.getInstance().setServerTimeListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so the runnable cannot touch this fragment's views after it is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Called when a transaction hides or shows this fragment. Showing it requests a fresh
        // server time, and the success callback restarts the tick chain that hiding stopped.
        if (hidden) {
            // Fragment Hidden
            mHandler.removeCallbacksAndMessages(null);
        } else {
            // Fragment Visible
            PDGManager.getInstance().getServerTime();
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch resolves its id by name on every click. The branches are separate ifs, but
        // the ids differ, so one click matches at most one branch.
        if (v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_profile_facebook_bind")) {
            // Facebook Bind
            PDGManager.getInstance().doBindingFacebook();
        }
        if (v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_profile_email_bind")) {
            // Email Bind
            popUpVerifyEmail.show();
        }
        if (v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_verify_email_close")) {
            // Email Close
            popUpVerifyEmail.hide();
        }
        if (v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_verify_phone_close")) {
            // Phone Close
            popUpVerifyPhone.hide();
        }
        if (v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_profile_logout")) {
            // Logout
            popUpLogout.show();
        }
        if (v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_logout_close")) {
            popUpLogout.hide();
        }
        if (v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_logout_no")) {
            popUpLogout.hide();
        }
        // The popup is hidden before logout runs, and only then does the UI manager switch to the
        // login panel.
        if (v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_logout_yes")) {
            popUpLogout.hide();
            PDGManager.getInstance().doProcLogout();
            PDGUIManager.getInstance().panelToShow(PDGUIManager.Panel.PanelLogin);
        }
        if (v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_profile_profpic")) {
            // Pick a picture; onActivityResult shows it
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), SELECT_PICTURE);
        }
        if (v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_profile_change_password")) {
            // Change Password
            popUpChangePassword.show();
        }
        if (v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_change_password_close")) {
            // Change Password Close
            popUpChangePassword.hide();
        }
        // The checks run in a fixed order and only the first failure is reported. For example, old
        // "abc123" and new "abc123" fail the match check. New "abc12" is five characters and fails
        // the length check. New "abc1234" with confirm "abc1235" fails the confirm check. Only
        // when every check passes is the popup dismissed and all three values passed on.
        if (v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_change_password_confirm")) {
            // Change Password Confirm

            String oldPassword, newPassword, newPasswordConfirm;
            oldPassword = eTxtOldPassword.getText().toString();
            newPassword = eTxtNewPassword.getText().toString();
            newPasswordConfirm = eTxtNewPasswordConfirm.getText().toString();

            if ((oldPassword.length() == 0) || (newPassword.length() == 0) || (newPasswordConfirm.length() == 0)) {
                // Password Empty
                PDGUIManager.getInstance().createAlert(getActivity(), mPackageName, "Please fill in the form.");
            } else if (oldPassword.equals(newPassword)) {
                // Old Password Must Not Same New Password
                PDGUIManager.getInstance().createAlert(getActivity(), mPackageName, "Old password and new password must not match.");
            } else if (newPassword.length() < 6) {
                // Password Must At Least 6
                PDGUIManager.getInstance().createAlert(getActivity(), mPackageName, "Password must be over 6 character long.");
            } else if (!newPassword.equals(newPasswordConfirm)) {
                // Password Must Match
                PDGUIManager.getInstance().createAlert(getActivity(), mPackageName, "Password and confirm password must match.");
            } else {
                // Change Password
                popUpChangePassword.dismiss();
                PDGManager.getInstance().doChangePassword(oldPassword, newPassword, newPasswordConfirm);
            }
        }

        // This uses the same six-character and confirm rules as password change, but it has no old
        // password to compare against.
        if (v.getId() == PDGTools.getResourceIdByName(mPackageName, "id", "btn_verify_email")) {
            // Verify Email Confirm
            String email, password, passwordConfirm;
            // These fields live in the popup's layout, not under rootView, so the lookup uses the
            // dialog overload.
            email = getEditTextComponent("id", "etxt_verify_email", popUpVerifyEmail).getText().toString();
            password = getEditTextComponent("id", "etxt_verify_password", popUpVerifyEmail).getText().toString();
            passwordConfirm = getEditTextComponent("id", "etxt_verify_password_confirm", popUpVerifyEmail).getText().toString();

            if ((email.length() == 0) || (password.length() == 0) || (passwordConfirm.length() == 0)) {
                // Email Empty
                PDGUIManager.getInstance().createAlert(getActivity(), mPackageName, "Please fill in the form.");
            } else if (password.length() < 6) {
                // Password Must At Least 6
                PDGUIManager.getInstance().createAlert(getActivity(), mPackageName, "Password must be over 6 character long.");
            } else if (!password.equals(passwordConfirm)) {
                // Password Must Match
                PDGUIManager.getInstance().createAlert(getActivity(), mPackageName, "Password and confirm password must match.");
            } else {
                // Email Bind
                popUpVerifyEmail.dismiss();
                PDGManager.getInstance().doBindingEmail(email, password);
            }
        }
    }

    /**
     * Copies name, account id and user id from the shared user data into the display fields, then
     * sets which bind buttons can be used. A bound account has its button disabled and dimmed to
     * half opacity. An unbound one is enabled at full opacity.
     */
    public void updateProfile() {
        String username, accountId, userId;

        username = PDGDataManager.getInstance().userData.getUsername();
        accountId = PDGDataManager.getInstance().userData.getAccountId();
        userId = PDGDataManager.getInstance().userData.getUserId();

        getEditTextComponent("id", "etxt_profile_name").setText(username);
        getEditTextComponent("id", "etxt_role_id").setText(accountId);
        getEditTextComponent("id", "etxt_user_id").setText(userId);

        // A non-empty social id disables two buttons at once, the social bind button and the
        // change-password button. An empty one re-enables both, so calling this again after the
        // data changes restores them.
        if (!PDGDataManager.getInstance().userData.getSocialId().equals("")) {
            // User Has Been Bind
            getButtonComponent("id", "btn_profile_facebook_bind").setEnabled(false);
            getButtonComponent("id", "btn_profile_facebook_bind").setAlpha(0.5f);

            getButtonComponent("id", "btn_profile_change_password").setEnabled(false);
            getButtonComponent("id", "btn_profile_change_password").setAlpha(0.5f);
        } else {
            // Not Bind
            getButtonComponent("id", "btn_profile_facebook_bind").setEnabled(true);
            getButtonComponent("id", "btn_profile_facebook_bind").setAlpha(1f);

            getButtonComponent("id", "btn_profile_change_password").setEnabled(true);
            getButtonComponent("id", "btn_profile_change_password").setAlpha(1f);

        }

        // Email binding is checked on its own, so the email button's state is independent of the
        // social id.
        if (!PDGDataManager.getInstance().userData.getEmail().equals("")) {
            // User Has Been Bind
            getButtonComponent("id", "btn_profile_email_bind").setEnabled(false);
            getButtonComponent("id", "btn_profile_email_bind").setAlpha(0.5f);
        } else {
            // Not Bind
            getButtonComponent("id", "btn_profile_email_bind").setEnabled(true);
            getButtonComponent("id", "btn_profile_email_bind").setAlpha(1f);
        }
    }

    // Get User Data Listener
    @Override
    public void onGetUserDataSuccess() {
        updateProfile();
    }

    @Override
    public void onGetUserDataError(String errMessage) {
        // On failure the error is only logged, and the fields keep whatever they last showed.
        Log.i("ProdigySDK", errMessage);
    }

    // Get Server Time Listener
    @Override
    public void onGetServerTimeSuccess(String serverTime) {
        getTextViewComponent("id", "txt_profile_server_time").setText(serverTime);
        // Each success starts another tick chain. The handler clears all chains at once when the
        // fragment is hidden or destroyed.
        startTimeTick();
    }

    private void startTimeTick() {
        // Each tick reads the shown time, passes it through PDGTools.updateTimeCounter, writes the
        // result back and schedules the next tick one second later. The chain runs until the
        // handler's messages are cleared.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String updatedTime = PDGTools.updateTimeCounter(getTextViewComponent("id", "txt_profile_server_time").getText().toString(), 0L);
                getTextViewComponent("id", "txt_profile_server_time").setText(updatedTime);
                startTimeTick();
            }
        }, 1000L);
    }

    // Popup =========================================================================================
    public void createPopUpChangePassword() {
        // The title feature has to be requested before setContentView, as Android requires. The
        // transparent window background lets the bg_popup drawable set the visible shape, and
        // touches outside the popup do not close it.
        int resourceId;
        resourceId = PDGTools.getResourceIdByName(mPackageName, "layout", "profile_change_password_popup");
        popUpChangePassword = new Dialog(getActivity());
        popUpChangePassword.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUpChangePassword.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popUpChangePassword.setContentView(resourceId);
        popUpChangePassword.setCanceledOnTouchOutside(false);

        // The popup's views are not under rootView, so they are looked up through the dialog.
        resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "layout_change_password");
        RelativeLayout layout = (RelativeLayout) popUpChangePassword.findViewById(resourceId);
        layout.setBackgroundResource(imageId("bg_popup"));

        resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "etxt_change_password_old");
        eTxtOldPassword = (EditText) popUpChangePassword.findViewById(resourceId);

        resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "etxt_change_password_new");
        eTxtNewPassword = (EditText) popUpChangePassword.findViewById(resourceId);

        resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "etxt_change_password_confirm");
        eTxtNewPasswordConfirm = (EditText) popUpChangePassword.findViewById(resourceId);

        resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "btn_change_password_close");
        Button btn = (Button) popUpChangePassword.findViewById(resourceId);
        btn.setBackgroundResource(imageId("btn_close2"));
        btn.setOnClickListener(this);

        resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "btn_change_password_confirm");
        Button btnConfirm = (Button) popUpChangePassword.findViewById(resourceId);
        btnConfirm.setBackgroundResource(imageId("btn_confirm"));
        btnConfirm.setOnClickListener(this);
    }

    /**
     * The popup is built like the change-password one, but its input fields are not cached.
     * onClick reads them from the dialog at click time.
     */
    void createPopUpVerifyEmail() {
        int resourceId;
        resourceId = PDGTools.getResourceIdByName(mPackageName, "layout", "profile_verify_email_popup");
        popUpVerifyEmail = new Dialog(getActivity());
        popUpVerifyEmail.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUpVerifyEmail.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popUpVerifyEmail.setContentView(resourceId);
        popUpVerifyEmail.setCanceledOnTouchOutside(false);

        resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "layout_verify_email");
        RelativeLayout layout = (RelativeLayout) popUpVerifyEmail.findViewById(resourceId);
        layout.setBackgroundResource(imageId("bg_popup"));

        resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "btn_verify_email_close");
        Button btn = (Button) popUpVerifyEmail.findViewById(resourceId);
        btn.setBackgroundResource(imageId("btn_close2"));
        btn.setOnClickListener(this);

        resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "btn_verify_email");
        Button btnVerifyEmail = (Button) popUpVerifyEmail.findViewById(resourceId);
        btnVerifyEmail.setBackgroundResource(imageId("btn_bind_email"));
        btnVerifyEmail.setOnClickListener(this);
    }

    /**
     * Close and "no" both only hide this popup. Only "yes" goes on to log out.
     */
    void createPopUpLogout() {
        int resourceId;
        resourceId = PDGTools.getResourceIdByName(mPackageName, "layout", "profile_logout_popup");
        popUpLogout = new Dialog(getActivity());
        popUpLogout.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popUpLogout.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popUpLogout.setContentView(resourceId);
        popUpLogout.setCanceledOnTouchOutside(false);

        resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "layout_logout");
        RelativeLayout layout = (RelativeLayout) popUpLogout.findViewById(resourceId);
        layout.setBackgroundResource(imageId("bg_popup"));

        resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "btn_logout_close");
        Button btn = (Button) popUpLogout.findViewById(resourceId);
        btn.setBackgroundResource(imageId("btn_close2"));
        btn.setOnClickListener(this);

        resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "btn_logout_yes");
        Button btnYes = (Button) popUpLogout.findViewById(resourceId);
        btnYes.setBackgroundResource(imageId("btn_logout_yes"));
        btnYes.setOnClickListener(this);

        resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "btn_logout_no");
        Button btnNo = (Button) popUpLogout.findViewById(resourceId);
        btnNo.setBackgroundResource(imageId("btn_logout_no"));
        btnNo.setOnClickListener(this);
    }

    // Helper =========================================================================================
    void setProfilePicture() {
        // The file path is the same one getImageNew and getImageOld write to. Android's getDir
        // creates the directory when it is missing.
        File dir = getActivity().getDir("profile", Context.MODE_PRIVATE);
        File file = new File(dir, "profile.png");
        Uri image = Uri.fromFile(file);

        int resourceId = PDGTools.getResourceIdByName(mPackageName, "id", "img_profile_profpic");
        ImageView img = (ImageView) rootView.findViewById(resourceId);
        // The background and the previous drawable are cleared so that only the copied file is
        // shown.
        img.setBackgroundResource(0);
        img.setImageDrawable(null);
        img.setImageURI(image);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick returns a result other than RESULT_OK and is ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE) {
                // Handle Result
                getImageNew(data);
            }
        }
    }

    /**
     * Resolves the picked URI to a file path through PDGImageTools.getPath. When that yields null,
     * it falls back to the URI's own path. Either source is copied over the stored picture, which
     * is then shown and flagged.
     */
    public void getImageOld(Intent data) {
        Uri selectedImageUri = data.getData();
        String selectedImagePath;
        String filemanagerstring = selectedImageUri.getPath();
        selectedImagePath = PDGImageTools.getPath(selectedImageUri, getActivity());

        File dir = getActivity().getDir("profile", Context.MODE_PRIVATE);
        if (!dir.exists()) {
            dir.mkdir();
        }

        File dst = new File(dir, "profile.png");
        if (selectedImagePath != null) {
            File src = new File(selectedImagePath);
            try {
                PDGImageTools.copy(src, dst);
                setProfilePicture();
                PDGTools.savePrefsBool(getActivity(), "isPictureSet", true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            File src = new File(filemanagerstring);
            try {
                PDGImageTools.copy(src, dst);
                setProfilePicture();
                PDGTools.savePrefsBool(getActivity(), "isPictureSet", true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves the picked image to a file path, copies it into the private profile directory and
     * shows it. The outer catch covers failures before the copy, such as a null path, which makes
     * the File constructor throw. In every failure the old picture and flag stay as they were.
     */
    public void getImageNew(Intent data) {
        try {
            String selectedImagePath = PDGImageTools.getRealPath(data, getActivity());

            File dir = getActivity().getDir("profile", Context.MODE_PRIVATE);
            if (!dir.exists()) {
                dir.mkdir();
            }

            File dst = new File(dir, "profile.png");
            File src = new File(selectedImagePath);
            try {
                // The flag is saved only after the copy and the display both succeed, so a failed
                // copy never marks a picture as set.
                PDGImageTools.copy(src, dst);
                setProfilePicture();
                PDGTools.savePrefsBool(getActivity(), "isPictureSet", true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Catch View =============================================================
    View getComponent(String type, String id) {
        // findViewById returns null when no view has the id. The typed variants below also throw
        // ClassCastException if the view found is of another type.
        return rootView.findViewById(PDGTools.getResourceIdByName(mPackageName, type, id));
    }

    TextView getTextViewComponent(String type, String id) {
        return (TextView) rootView.findViewById(PDGTools.getResourceIdByName(mPackageName, type, id));
    }

    Button getButtonComponent(String type, String id) {
        return (Button) rootView.findViewById(PDGTools.getResourceIdByName(mPackageName, type, id));
    }

    EditText getEditTextComponent(String type, String id) {
        return (EditText) rootView.findViewById(PDGTools.getResourceIdByName(mPackageName, type, id));
    }

    /**
     * Same as the overload above, but it searches the given dialog's content instead of rootView,
     * for views that live in popups.
     */
    EditText getEditTextComponent(String type, String id, Dialog dialog) {
        return (EditText) dialog.findViewById(PDGTools.getResourceIdByName(mPackageName, type, id));
    }

    int imageId(String img) {
        // getIdentifier returns 0 when no drawable with that name exists in the package.
        return getActivity().getResources().getIdentifier(img, "drawable", mPackageName);
    }
}
