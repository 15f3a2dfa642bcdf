/*
 * Builds an SDK overlay on top of a host Activity's content and drives it. The overlay is a
 * transparent full-screen RelativeLayout holding a container view (ID_MAIN_CONTAINER) plus a
 * draggable button that toggles that container's visibility. Login, register, promo and
 * main-container fragments are added to the container once and then switched with show/hide
 * transactions by panelToShow, while initiatePage and the show...Page methods swap pages inside
 * the main container. initializeUIManager must run first on the instance from getInstance, because
 * it sets the Activity and FragmentManager that every other method uses. The class also builds
 * dialogs from one shared popup layout and adds or removes a loading fragment as a spinner.
 */
package com.alvovan.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvovan.sdk.core.PDGManager;
import com.alvovan.sdk.util.PDGConfig;
import com.alvovan.sdk.util.PDGTools;

public class PDGUIManager {

    /**
     * Shared instance handed out by getInstance; it is created on the first request and kept after
     * that, so all callers share the same fragments, flags and button.
     */
    private static PDGUIManager mInstance;
    
    /**
     * Set in initializeUIManager; every panel, page and spinner transaction goes through it, so
     * calling those methods before initialization throws a NullPointerException.
     */
    private FragmentManager     mFragmentManager;
    private Activity            mActivity;
    
    /**
     * View id given to the container layout; fragment add transactions target it, and findViewById
     * uses it to find the layout when toggling its visibility.
     */
    private final int    ID_MAIN_CONTAINER = 1;
    
    private final String TAG_LOADING_FRAGMENT             = "LOADING_FRAGMENT";
    private final String TAG_LOGIN_FRAGMENT               = "LOGIN_FRAGMENT";
    private final String TAG_LOGIN_PHONE_FRAGMENT         = "LOGIN_PHONE_FRAGMENT";
    private final String TAG_LOGIN_EMAIL_FRAGMENT         = "LOGIN_EMAIL_FRAGMENT";
    private final String TAG_REGISTER_EMAIL_FRAGMENT      = "REGISTER_EMAIL_FRAGMENT";
    private final String TAG_MAIN_CONTAINER_FRAGMENT      = "MAIN_CONTAINER_FRAGMENT";
    private final String TAG_PROMO_FRAGMENT               = "PROMO_FRAGMENT";
    
    /**
     * Scaled touch slop from ViewConfiguration, in pixels: how far a finger must travel from the
     * press point before a touch counts as a drag instead of a tap.
     */
    private int mTouchSlop;

    private Fragment                mLoadingFragment;
    private Fragment                mLoginFragment;
    private Fragment                mLoginPhoneFragment;
    private Fragment                mLoginEmailFragment;
    private Fragment                mRegisterEmailFragment;
    private PDGMainContainerFragment  mMainContainerFragment;
    private PDGProfileFragment mProfileFragment;
    private PDGAnnouncementFragment mAnnouncementFragment;
    private PDGEventFragment mEventFragment;
    private PDGSupportFragment mSupportFragment;
    private PDGCommunityFragment mCommunityFragment;
    private PDGPromoFragment		mPromoFragment;
    
    /**
     * Set true when the button in the retry-billing dialog is pressed, and read through
     * retryBillingCancelled; nothing in this class sets it back to false.
     */
    private boolean isRetryBillingCancelled;
    /**
     * Tracks whether the loading fragment is currently added, so showSpinner adds it and
     * hideSpinner removes it only once for each state change.
     */
    private boolean isSpinnerShown;

    private Dialog popupRetryBilling;
    /**
     * Screen size in pixels, captured in initializeUIManager and used only as the bounds for
     * dragging the button.
     */
    private int windowWidth;
    private int windowHeight;
    /**
     * Button edge length in dp; PDGTools.dpToPx converts it to pixels for both width and height,
     * so the button is square.
     */
    private final int btn3claw_width = 56;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, used to measure how far the finger has moved
     * since the press.
     */
    private int prevX, prevY;

    private Button btn3claw;
    
    
    public PDGUIManager() {
    }
    
    public static PDGUIManager getInstance() {
        if(mInstance == null) {
            mInstance = new PDGUIManager();
        }
        return mInstance;
    }
    
    /**
     * The overlay is attached through addContentView before any fragment is added to
     * ID_MAIN_CONTAINER, so the queued transactions find their host view when they execute. Each
     * panel is added and then hidden straight away, and because commits run in the order queued,
     * every panel starts attached but invisible.
     */
    public void initializeUIManager(final Activity activity) {
        mActivity = activity;
        RelativeLayout.LayoutParams mainLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout mainLayout = new RelativeLayout(activity);
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setBackgroundColor(Color.TRANSPARENT);

        // layout for sdk box
        RelativeLayout mainContainerLayout = new RelativeLayout(activity);
        mainContainerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mainContainerLayout.setBackgroundColor(Color.TRANSPARENT);
        mainContainerLayout.setId(ID_MAIN_CONTAINER);

        // add sdk box layout to game view
        mainLayout.addView(mainContainerLayout);

        // createSDKButton reads mActivity, so the assignment above has to come first.
        createSDKButton(activity, mainLayout);

        // addContentView adds the overlay on top of the existing content view instead of replacing
        // it, so the host's own view stays underneath the transparent layout.
        activity.addContentView(mainLayout, mainLayoutParams);
        
        mFragmentManager = activity.getFragmentManager();
        
        mLoadingFragment       = new PDGLoadingFragment();
        isSpinnerShown = false;
        mLoginFragment         = new PDGLoginFragment();
        // Add then hide: later, panelToShow only toggles show/hide on fragments that are already
        // attached and never adds them again.
        createLoginPanel();
        hideLoginPanel();
        
        mLoginPhoneFragment    = new PDGLoginPhoneFragment();
        createLoginPhonePanel();
        hideLoginPhonePanel();
        
        this.mLoginEmailFragment     = new PDGLoginEmailFragment();
        createLoginEmailPanel();
        hideLoginEmailPanel();
        
        mRegisterEmailFragment = new PDGRegisterEmailFragment();
        createRegisterEmailPanel();
        hideRegisterEmailPanel();
        
        mPromoFragment = new PDGPromoFragment();
        createPromoPanel();
        hidePromoPanel();
        
        // Screen size read after the overlay is built; the drag handler compares the button's new
        // position against it.
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        windowWidth = metrics.widthPixels;
        windowHeight = metrics.heightPixels;

        // In CBT_MODE the main container and its five page fragments are never created, so those
        // fields stay null; that is why panelToShow checks CBT_MODE before calling
        // hideMainContainerPanel.
        if (!PDGConfig.CBT_MODE) {
            mMainContainerFragment = new PDGMainContainerFragment();
            mProfileFragment = new PDGProfileFragment();
            mAnnouncementFragment = new PDGAnnouncementFragment();
            mEventFragment = new PDGEventFragment();
            mSupportFragment = new PDGSupportFragment();
            mCommunityFragment = new PDGCommunityFragment();
            createMainContainerPanel();
            hideMainContainerPanel();
        }
    }

    /**
     * Creates the translucent (alpha 0.5) square button, wires drag and tap handling into one
     * touch listener, and adds the button to the overlay above the container layout.
     */
    private void createSDKButton(final Activity activity, RelativeLayout mainLayout) {

        Log.i("ProdigySDK", "create 3claw button.");
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                PDGTools.dpToPx(btn3claw_width, activity),
                PDGTools.dpToPx(btn3claw_width, activity));
        param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The drawable is looked up by name in the host package at runtime; getIdentifier returns
        // 0 when no such resource exists.
        int btn3clawId = mActivity.getResources().getIdentifier("sdk_button_3claws", "drawable", mActivity.getPackageName());

        btn3claw = new Button(mActivity);
        // An empty tag marks the button as shown; hideBtn3claw changes it to "hidden".
        btn3claw.setTag("");
        btn3claw.setLayoutParams(param);
        btn3claw.setBackgroundResource(btn3clawId);
        btn3claw.setAlpha(.5f);

        final ViewConfiguration vc = ViewConfiguration.get(mActivity);
        mTouchSlop = vc.getScaledTouchSlop();

        // The listener returns true for every event, so it consumes the whole gesture and the
        // Button's own click handling never runs; a tap is instead detected on ACTION_UP when no
        // drag happened.
        btn3claw.setOnTouchListener(new View.OnTouchListener() {

            float dX;
            float dY;
            boolean afterMove;

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                int curX = (int) event.getRawX();
                int curY = (int) event.getRawY();

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Offset from the finger to the view's corner, kept so the view holds the
                        // same grab point while dragged. Example: view at x=900, finger at raw
                        // x=930 gives dX=-30; moving the finger to 800 gives newX=770.
                        dX = view.getX() - event.getRawX();
                        dY = view.getY() - event.getRawY();

                        prevX = curX;
                        prevY = curY;

                        afterMove = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float newX = event.getRawX() + dX;
                        float newY = event.getRawY() + dY;

                        // Measured from the press point, not the previous move event, so once the
                        // finger passes the slop every later move event counts as dragging.
                        int moveX = Math.abs(curX - prevX);
                        int moveY = Math.abs(curY - prevY);

                        if (moveX > mTouchSlop || moveY > mTouchSlop) {
                            Log.i("ProdigySDK", ">>> GESER");

                            // A move is applied only when both x and y differ from the current
                            // position.
                            if (newX != view.getX() && newY != view.getY()) {
                                // Strict bounds keep the whole button on screen, and an
                                // out-of-range move is dropped instead of clamped. Example:
                                // windowWidth 1080 and a 147 px button accept only 0 < newX < 933.
                                if (newX > 0 &&
                                        newX < windowWidth - view.getWidth() &&
                                        newY > 0 &&
                                        newY < windowHeight - view.getHeight()) {
                                    view.setX(newX);
                                    view.setY(newY);

                                    afterMove = true;
                                }
                            }
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // No accepted drag since ACTION_DOWN, so the gesture counts as a tap and
                        // toggles the SDK container.
                        if (!afterMove) {
                            onClickBtn3claw();
                            afterMove = false;
                        }
                        break;
                }

                return true;
            }

        });

        mainLayout.addView(btn3claw);
    }

    /**
     * Only GONE counts as hidden; a container that is VISIBLE or INVISIBLE becomes GONE.
     */
    private void onClickBtn3claw() {
        Log.i("ProdigySDK", "click 3claw button.");

        RelativeLayout mainContainerLayout = (RelativeLayout) mActivity.findViewById(ID_MAIN_CONTAINER);
        if (mainContainerLayout.getVisibility() == View.GONE) {
            Log.i("ProdigySDK", "view gone -> visible.");
            mainContainerLayout.setVisibility(View.VISIBLE);
        } else {
            Log.i("ProdigySDK", "view visible -> gone.");
            mainContainerLayout.setVisibility(View.GONE);
        }
    }

    private void showBtn3claw() {
        Log.i("ProdigySDK", "show 3claw btn.");
        btn3claw.setVisibility(View.VISIBLE);
        btn3claw.setEnabled(true);
    }

    /**
     * The SDK container is made visible before the button is hidden, so after this call the
     * container is shown while the button is gone and disabled.
     */
    private void hideBtn3claw() {
        Log.i("ProdigySDK", "hide 3claw btn.");
        showSDKPanel(mActivity);
        btn3claw.setVisibility(View.GONE);
        btn3claw.setTag("hidden");
        btn3claw.setEnabled(false);
    }

    
    /**
     * Top-level panels that panelToShow picks from; each maps to one fragment added in
     * initializeUIManager.
     */
    public static enum Panel {
    	PanelLogin, PanelLoginPhone, PanelLoginEmail,
    	PanelRegisterEmail, PanelMainContainer, PanelPromo
    }
    
    /**
     * Shows the chosen panel and hides the rest. The main container is only hidden outside CBT
     * mode.
     */
    public void panelToShow(PDGUIManager.Panel panel) {
        // Each case shows one fragment and hides the others, each in its own committed
        // transaction; the cases touch different fragments, so their order within a case does not
        // change the end state. The loading spinner fragment is left as it is in every case.
        switch(panel) {
        
            case PanelLogin:
                showLoginPanel();
                hideLoginPhonePanel();
                hideLoginEmailPanel();
                hideRegisterEmailPanel();
                hidePromoPanel();
                if (!PDGConfig.CBT_MODE) {
                    hideMainContainerPanel();
                }
                break;
                
            case PanelLoginEmail:
            	 hideLoginPanel();
            	 hideLoginPhonePanel();
                 hideRegisterEmailPanel();
                 showLoginEmailPanel();
                 hidePromoPanel();
                 if (!PDGConfig.CBT_MODE) {
                  hideMainContainerPanel();
                 }
            	break;
            
            case PanelRegisterEmail:
           	 	hideLoginPanel();
           	 	hideLoginPhonePanel();
                hideLoginEmailPanel();
                showRegisterEmailPanel();
                hidePromoPanel();
                if (!PDGConfig.CBT_MODE) {
                    hideMainContainerPanel();
                }
           	break;
            case PanelMainContainer:
            	hideLoginPanel();
            	hideLoginPhonePanel();
                hideLoginEmailPanel();
                hideRegisterEmailPanel();
                hidePromoPanel();
                showMainContainerPanel();
            	break;
            case PanelPromo:
            	hideLoginPanel();
            	hideLoginPhonePanel();
                hideLoginEmailPanel();
                hideRegisterEmailPanel();
                if (!PDGConfig.CBT_MODE) {
                    hideMainContainerPanel();
                }
                // showPromoPanel also asks PDGManager for promo data, so choosing PanelPromo
                // starts that request every time.
                showPromoPanel();
            	break;

			case PanelLoginPhone:
				hideLoginPanel();
				showLoginPhonePanel();
                hideLoginEmailPanel();
                hideRegisterEmailPanel();
                hidePromoPanel();
                if (!PDGConfig.CBT_MODE) {
                    hideMainContainerPanel();
                }
				break;
		}
    }
    
    // PANEL LOGIN
    void createLoginPanel() {
        // Added with a tag, though show and hide work on the held fragment reference rather than
        // looking it up by tag.
        mFragmentManager.beginTransaction().add(ID_MAIN_CONTAINER, mLoginFragment, TAG_LOGIN_FRAGMENT).commit();
    }

    private void showLoginPanel() {
        mFragmentManager.beginTransaction().show(mLoginFragment).commit();
    }
    
    private void hideLoginPanel() {
        mFragmentManager.beginTransaction().hide(mLoginFragment).commit();
    }
    
   
    void createLoginPhonePanel() {
    	mFragmentManager.beginTransaction().add(ID_MAIN_CONTAINER, mLoginPhoneFragment, TAG_LOGIN_PHONE_FRAGMENT).commit();
    }

    void showLoginPhonePanel() {
        mFragmentManager.beginTransaction().show(mLoginPhoneFragment).commit();
    }

    void hideLoginPhonePanel() {
        mFragmentManager.beginTransaction().hide(mLoginPhoneFragment).commit();
    }
    
 // PANEL LOGIN EMAIL
    void createLoginEmailPanel() {
    	mFragmentManager.beginTransaction().add(ID_MAIN_CONTAINER, mLoginEmailFragment, TAG_LOGIN_EMAIL_FRAGMENT).commit();
    }

    void showLoginEmailPanel() {
        mFragmentManager.beginTransaction().show(mLoginEmailFragment).commit();
    }
    
    void hideLoginEmailPanel() {
        mFragmentManager.beginTransaction().hide(mLoginEmailFragment).commit();
    }
    
 // PANEL REGISTER EMAIL
    void createRegisterEmailPanel() {
    	mFragmentManager.beginTransaction().add(ID_MAIN_CONTAINER, mRegisterEmailFragment, TAG_REGISTER_EMAIL_FRAGMENT).commit();
    }
    
    void showRegisterEmailPanel() {
        mFragmentManager.beginTransaction().show(mRegisterEmailFragment).commit();
    }
    
    void hideRegisterEmailPanel() {
        mFragmentManager.beginTransaction().hide(mRegisterEmailFragment).commit();
    }
    
// main container

    void createMainContainerPanel() {
        mFragmentManager.beginTransaction().add(ID_MAIN_CONTAINER, mMainContainerFragment, TAG_MAIN_CONTAINER_FRAGMENT).commit();
    }

    private void showMainContainerPanel() {
        mFragmentManager.beginTransaction().show(mMainContainerFragment).commit();
    }

    private void hideMainContainerPanel() {
        mFragmentManager.beginTransaction().hide(mMainContainerFragment).commit();
    }
    
// PROMO PANEL
        
    void createPromoPanel() {
    	Log.i("ProdigySDK", ">>> CREATE_PROMO_PANEL");
    	mFragmentManager.beginTransaction().add(ID_MAIN_CONTAINER, mPromoFragment, TAG_PROMO_FRAGMENT).commit();
    }
    
    /**
     * The promo data request runs on every show, not only the first, and comes before the show
     * transaction is queued.
     */
    private void showPromoPanel() {
    	PDGManager.getInstance().getPromoData();
        mFragmentManager.beginTransaction().show(mPromoFragment).commit();
    }
    
    private void hidePromoPanel() {
        mFragmentManager.beginTransaction().hide(mPromoFragment).commit();
    }
    
    /**
     * Looks up the container in the given activity; if that activity is not the one passed to
     * initializeUIManager, findViewById returns null and setVisibility throws.
     */
    public void showSDKPanel(Activity activity) {
        RelativeLayout rl = (RelativeLayout) activity.findViewById(ID_MAIN_CONTAINER);
        rl.setVisibility(View.VISIBLE);
    }

    public void hideSDKPanel(Activity activity) {
        RelativeLayout rl = (RelativeLayout) activity.findViewById(ID_MAIN_CONTAINER);
        rl.setVisibility(View.GONE);
    }

    /**
     * True only for VISIBLE; an INVISIBLE or GONE container both report false.
     */
    public boolean isSDKPanelVisible(Activity activity) {
        RelativeLayout rl = (RelativeLayout) activity.findViewById(ID_MAIN_CONTAINER);
        return rl.getVisibility() == View.VISIBLE;
    }
    
	/**
	 * Hides the login, email-login and register panels only; the phone-login, promo and
	 * main-container panels keep their current state.
	 */
	public void hideRegisterLoginPanel() {
        hideLoginPanel();
        hideLoginEmailPanel();
        hideRegisterEmailPanel();
    }

    /**
     * Adds the five page fragments into the view named layout_main_container_frag_page, which must
     * be reachable by then, and opens on the event page. The adds run only when no fragment is
     * found under the profile fragment's id, so a later call after the adds have executed skips
     * them and just resets to the event page.
     */
    public void initiatePage(Activity activity)
    {
        int resId = PDGTools.getResourceIdByName(activity.getPackageName(), "id", "layout_main_container_frag_page");
    	if(mFragmentManager.findFragmentById(mProfileFragment.getId()) == null)
    	{
            mFragmentManager.beginTransaction().add(resId, mProfileFragment).commit();
    		mFragmentManager.beginTransaction().add(resId, mAnnouncementFragment).commit();
    		mFragmentManager.beginTransaction().add(resId, mEventFragment).commit();
    		mFragmentManager.beginTransaction().add(resId, mSupportFragment).commit();
    		mFragmentManager.beginTransaction().add(resId, mCommunityFragment).commit();
    	}
    	
    	// Hiding all pages first leaves only the event page visible once the queued transactions
    	// run in order.
    	hideAll();
    	updateEvent();
		// Each page sets the main container background by name, the same key passed by
		// showEventPage.
		mMainContainerFragment.setMainBackground("box_event");
		mFragmentManager.beginTransaction().show(mEventFragment).commit();
    }
    
    // Hide all pages and show ProfilePage
    public void showProfilePage(Activity activity)
    {
    	// Same pattern as the other page methods: hide every page, refresh this page's data, set
    	// the background, then show only this page.
    	hideAll();
    	updateProfileFragment(activity);
		mMainContainerFragment.setMainBackground("box_profile");
    	mFragmentManager.beginTransaction().show(mProfileFragment).commit();
    }
    
    public void showAnnouncementPage()
    {
    	hideAll();
    	updateAnnouncement();
		mMainContainerFragment.setMainBackground("box_announcement");
    	mFragmentManager.beginTransaction().show(mAnnouncementFragment).commit();
    }
    
    public void showEventPage()
    {
    	hideAll();
    	updateEvent();
		mMainContainerFragment.setMainBackground("box_event");
    	mFragmentManager.beginTransaction().show(mEventFragment).commit();
    }
    
    public void showSupportPage()
    {
    	hideAll();
		mMainContainerFragment.setMainBackground("box_support");
    	mFragmentManager.beginTransaction().show(mSupportFragment).commit();
    }
    
    public void showCommunityPage()
    {
    	hideAll();
		mMainContainerFragment.setMainBackground("box_community");
    	mFragmentManager.beginTransaction().show(mCommunityFragment).commit();
    }
    
    /**
     * Top-up has no page fragment: all pages are hidden and only the background changes, so the
     * main container shows an empty page area.
     */
    public void showTopUpPage()
    {
    	hideAll();
		mMainContainerFragment.setMainBackground("box_topup");
    }
    
    /**
     * Hides each of the five pages in its own transaction; the page fields are only set outside
     * CBT_MODE.
     */
    private void hideAll()
    {
		mFragmentManager.beginTransaction().hide(mProfileFragment).commit();
		mFragmentManager.beginTransaction().hide(mAnnouncementFragment).commit();
		mFragmentManager.beginTransaction().hide(mEventFragment).commit();
		mFragmentManager.beginTransaction().hide(mSupportFragment).commit();
		mFragmentManager.beginTransaction().hide(mCommunityFragment).commit();
    }
    
    /**
     * Builds a one-off dialog from the shared popup layout with the given text and an OK button
     * that closes it; touching outside the dialog does not close it.
     */
    public void createAlert(final Activity activity, String packageName, String text){

    	// All layouts, ids and drawables are resolved by name in packageName, so the host must
    	// ship them; a missing one gives id 0 and the findViewById casts below return null.
    	int layout = PDGTools.getResourceIdByName(packageName, "layout", "login_fragment_agreement_popup");
    	final Dialog popup = new Dialog(activity);
	    popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    popup.setContentView(layout);
	    popup.setCanceledOnTouchOutside(false);
	    // A transparent window background lets the layout's bg_popup drawable act as the dialog's
	    // only visible frame.
	    popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    
	    
	    int layoutPopupAgreement = PDGTools.getResourceIdByName(packageName, "id", "layout_agreement");
	    int drawableIsiPopup = activity.getResources().getIdentifier("bg_popup", "drawable", packageName);
	    
	    LinearLayout layoutAgreement = (LinearLayout) popup.findViewById(layoutPopupAgreement);
	    layoutAgreement.setBackgroundResource( drawableIsiPopup);
	    
	    int txtAgreementId = PDGTools.getResourceIdByName(packageName, "id", "txt_agreement");
	    TextView txt = (TextView)popup.findViewById(txtAgreementId);
	    txt.setText(text);
	    
	    int btnPopupAgreementId = PDGTools.getResourceIdByName(packageName, "id", "btn_agreement_ok");
	    int btnDrawable = activity.getResources().getIdentifier("btn_ok", "drawable", packageName);
	    Button btn = (Button)popup.findViewById(btnPopupAgreementId);
	    btn.setBackgroundResource(btnDrawable);
	    btn.setTextColor(Color.WHITE);
	    btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popup.dismiss();
				// Clearing the listener after dismiss makes a second quick tap do nothing.
				v.setOnClickListener(null);
				
			}
		});
	    popup.show();
    }

    /**
     * Same shared layout as createAlert with fixed text, but the dialog is kept in
     * popupRetryBilling so dismissPopupRetryBilling can close it later; the button sets the cancel
     * flag as well as dismissing.
     */
    public void createBillingRetryAlert(final Activity activity, String packageName) {
        int layout = PDGTools.getResourceIdByName(packageName, "layout", "login_fragment_agreement_popup");
        popupRetryBilling = new Dialog(activity);
        popupRetryBilling.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupRetryBilling.setContentView(layout);
        popupRetryBilling.setCanceledOnTouchOutside(false);
        popupRetryBilling.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        int layoutPopupAgreement = PDGTools.getResourceIdByName(packageName, "id", "layout_agreement");
        int drawableIsiPopup = activity.getResources().getIdentifier("bg_popup", "drawable", packageName);

        LinearLayout layoutAgreement = (LinearLayout) popupRetryBilling.findViewById(layoutPopupAgreement);
        layoutAgreement.setBackgroundResource( drawableIsiPopup);

        int txtAgreementId = PDGTools.getResourceIdByName(packageName, "id", "txt_agreement");
        TextView txt = (TextView)popupRetryBilling.findViewById(txtAgreementId);
        txt.setText("Retrying. Please wait...");

        int btnPopupAgreementId = PDGTools.getResourceIdByName(packageName, "id", "btn_agreement_ok");
        int btnDrawable = activity.getResources().getIdentifier("btn_cancel", "drawable", packageName);
        Button btn = (Button)popupRetryBilling.findViewById(btnPopupAgreementId);
        btn.setBackgroundResource(btnDrawable);
        btn.setTextColor(Color.WHITE);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag is set before the dialog closes, so a caller polling
                // retryBillingCancelled sees the cancel whether or not the dismiss has finished.
                isRetryBillingCancelled = true;
                popupRetryBilling.dismiss();
                Log.i("ProdigySDK", ">>> CANCELLING_RETRY");
                v.setOnClickListener(null);

            }
        });
        popupRetryBilling.show();
    }

    /**
     * Closes the most recently created retry dialog; before createBillingRetryAlert has run the
     * field is null and this throws.
     */
    public void dismissPopupRetryBilling() {
        popupRetryBilling.dismiss();
    }

    public boolean retryBillingCancelled() {
        return isRetryBillingCancelled;
    }

    /**
     * Unlike createAlert, the OK button does not dismiss: each press calls PDGManager's
     * openPlayStore with the activity, and the dialog stays up.
     */
    public void createVersionAlert(final Activity activity, String packageName, String text){

    	int layout = PDGTools.getResourceIdByName(packageName, "layout", "login_fragment_agreement_popup");
    	final Dialog popup = new Dialog(activity);
	    popup.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    popup.setContentView(layout);
	    popup.setCanceledOnTouchOutside(false);
	    popup.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	    
	    
	    int layoutPopupAgreement = PDGTools.getResourceIdByName(packageName, "id", "layout_agreement");
	    int drawableIsiPopup = activity.getResources().getIdentifier("bg_popup", "drawable", packageName);
	    
	    LinearLayout layoutAgreement = (LinearLayout) popup.findViewById(layoutPopupAgreement);
	    layoutAgreement.setBackgroundResource( drawableIsiPopup);
	    
	    int txtAgreementId = PDGTools.getResourceIdByName(packageName, "id", "txt_agreement");
	    TextView txt = (TextView)popup.findViewById(txtAgreementId);
	    txt.setText(text);
	    
	    int btnPopupAgreementId = PDGTools.getResourceIdByName(packageName, "id", "btn_agreement_ok");
	    int btnDrawable = activity.getResources().getIdentifier("btn_ok", "drawable", packageName);
	    Button btn = (Button)popup.findViewById(btnPopupAgreementId);
	    btn.setBackgroundResource(btnDrawable);
	    btn.setTextColor(Color.WHITE);
	    btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PDGManager.getInstance().openPlayStore(activity);
			}
		});
	    popup.show();
    }

    /**
     * isSpinnerShown is set at once, while the commit is still pending, so a second call before
     * it runs does not add the loading fragment again.
     */
    public void showSpinner(Activity activity) {
        if (!isSpinnerShown) {
            isSpinnerShown = true;
            this.mFragmentManager.beginTransaction().add(ID_MAIN_CONTAINER, mLoadingFragment, TAG_LOADING_FRAGMENT).commit();
        }
    }

    /**
     * Removes the fragment instead of hiding it, so the next showSpinner adds the same fragment
     * instance again.
     */
    public void hideSpinner(Activity activity) {
        if (isSpinnerShown) {
            isSpinnerShown = false;
            this.mFragmentManager.beginTransaction().remove(mLoadingFragment).commit();
        }
    }

    public void updateProfileFragment(Activity activity)
    {
    	// Delegates to the profile fragment; showProfilePage calls this before showing that page.
    	mProfileFragment.updateProfile();
    }
    
    public void updateAnnouncement()
    {
    	// The fetch goes through PDGManager; this method does not touch the announcement fragment
    	// itself.
    	PDGManager.getInstance().getAnnouncementData();
    }
    
    public void updateEvent()
    {
    	// Called by initiatePage and showEventPage before the event page is shown, so every visit
    	// starts a new event data request.
    	PDGManager.getInstance().getEventData();
    }
}
