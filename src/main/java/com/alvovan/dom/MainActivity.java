/*
 * Hosts the Unity player and connects the game to the account, billing, sharing and analytics
 * libraries it imports. On startup it configures Common, checks for a forced update on a worker
 * thread, and holds back SDK setup until every runtime permission in permissions is granted.
 * initSDK registers this activity as the PDGCallback, and the callback methods later in the class
 * receive account, purchase and share results. login, pay and sendMessageToSDK move their work to
 * the UI thread, and the callbacks report results to Unity through Unity3DCallback and to
 * TyrantdbGameTracker. State shared between calls lives in fields: roleID from submitExtendData
 * goes with each purchase, currentOderID links a charge request to its success or failure event,
 * and fbJson carries the last share request to its result callback.
 */
package com.alvovan.dom;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.alvovan.sdk.core.PDGAppsflyerManager;
import com.alvovan.sdk.core.PDGIABManager;
import com.alvovan.sdk.core.PDGManager;
import com.alvovan.sdk.ui.PDGUIManager;
import com.alvovan.sdk.util.IabHelper;
import com.alvovan.sdk.util.PDGCallback;
import com.unity3d.player.UnityPlayerActivity;
import com.xindong.tyrantdb.TyrantdbGameTracker;
import com.xnhd.sdo.utils.CallbackListener;
import com.xnhd.sdo.utils.Common;
import com.xnhd.sdo.utils.ErrorCode;
import com.xnhd.sdo.utils.Unity3DCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity implements PDGCallback {

    String tag = "prosdk";

    /**
     * Copied from SDKConfig when the activity is constructed and passed back to Unity in every
     * login and switch-account callback; platformId is also parsed with Integer.parseInt in pay,
     * so it must hold decimal digits.
     */
    String publisher = SDKConfig.publisher;
    String platformId = SDKConfig.platformId;

    /**
     * Holds the permissions still missing after the latest check; checkPression rebuilds it on
     * every call, and it becomes the array passed to requestPermissions.
     */
    private List<String> mPermissionList = new ArrayList<String>();
    /**
     * The game starts its SDKs only once all five of these are granted; a denial of any one of
     * them keeps the tip dialogs coming back.
     */
    private String[] permissions = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * The custom permission prompt from checkPression(0); onRequestPermissionsResult dismisses it
     * once every requested permission is granted.
     */
    AlertDialog builder = null;
    /**
     * Created at most once, because showFirstTipDialog builds it only while this is null;
     * showTipDialog's caller dismisses it before showing the settings dialog.
     */
    AlertDialog firstTipDialog = null;
    AlertDialog tipDialog = null;


    /**
     * The share request last sent to the Facebook share call, kept so that onShareFacebookSuccess
     * and onShareFacebookError can return it to Unity with the result code.
     */
    JSONObject fbJson;
    /**
     * A UUID set on each pay call and read by onPurchaseSuccess and onPurchaseError, so only the
     * latest purchase is tracked; a second pay call before a result overwrites it.
     */
    String currentOderID = "";
    /**
     * roleID, serverID and serverName are filled in by submitExtendData; pay sends roleID with the
     * purchase, so it stays empty until role data has been submitted.
     */
    String roleID = "";
    String serverID = "";
    String serverName = "";
    final String uid = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Of the boolean toggles that follow, only Facebook support and the login panel are turned
        // on; the rest of the SDK panels and services are disabled.
        Common.Init();
        Common.SupportXGPush(false);
        Common.SupportShareSDK(false);
        Common.SetNeedRequestZoneState(false);
        Common.SupportFacebook(true);
        Common.SupportFacebookFriendList(false);
        Common.SupportTalkingData(false);
        Common.SetLoginPanel(true);
        Common.SetZonePanel(false);
        Common.SetUserRule(false);
        Common.SetPayPanel(false);
        Common.SetGM(false);
        Common.SetSDKURL(SDKConfig.URL);
        Common.SetPublisher(SDKConfig.publisher);
        Common.SetPlatformId(SDKConfig.platformId);
        String error_msg = "Network Error, please use other network";
        // Whatever Integer the SDK passes, this handler ends the activity and then the whole
        // process.
        Common.SetFatalMsg(error_msg, "Retry", new CallbackListener<Integer>() {
            @Override
            public void callback(Integer obj) {
                MainActivity.this.finish();
                System.exit(0);
            }
        });

        // The forced-update check does network I/O, so it runs on its own thread; on the main
        // thread HttpURLConnection would throw NetworkOnMainThreadException.
        new Thread() {
            public void run() {
                super.run();
                MainActivity.this.gameUpdate();
            };
        }.start();

        Common.SetFirstEnterWorldMap(new CallbackListener<Integer>() {
            @Override
            public void callback(Integer obj) {
                // Fires when the player first enters the world map and opens the promo panel.
                // The login hid the SDK container, so it is shown again first.
                PDGUIManager.getInstance().showSDKPanel(MainActivity.this);
                PDGUIManager.getInstance().panelToShow(PDGUIManager.Panel.PanelPromo);
            }
        });
        // Starts the permission flow with the custom prompt; initSDK runs from here right away
        // only if nothing is missing.
        checkPression(0);
    }

    /**
     * Reached only when every permission in permissions is granted, either directly from
     * checkPression or from onRequestPermissionsResult, so none of the SDK managers is set up
     * before that.
     */
    private void initSDK() {
        PDGUIManager.getInstance().initializeUIManager(MainActivity.this);
        PDGManager.getInstance().initializeSDK(MainActivity.this);
        PDGManager.getInstance().checkBindStatus();
        // From here on, results of the PDGManager account, purchase and share calls arrive at the
        // PDGCallback methods of this activity.
        PDGManager.getInstance().setCallback(this);
        PDGManager.getInstance().initializeFacebookSDK(MainActivity.this);

        TyrantdbGameTracker.init(this, SDKConfig.appid, "", "", true);
    }

    /*
     * index = 0: show the permission prompt first; index = 1: request the missing permissions again
     */
    @SuppressLint("InflateParams")
    @TargetApi(Build.VERSION_CODES.M)
    private void checkPression(int index) {
        // The list is cleared first so that a repeat call with index 1 asks only for what is still
        // missing, with no duplicates left from the previous check.
        mPermissionList.clear();
        for (int i = 0; i < permissions.length; i++) {
            // Each permission not yet granted is collected; where permissions are granted at
            // install time, nothing is collected and the first branch runs.
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);
            }
        }

        if (mPermissionList.isEmpty()) {

            initSDK();

        } else if (index == 0) {

            // The prompt is shown before its layout is set, and the inflated layout then replaces
            // the window content; because it is not cancelable, only a tap on the permission row
            // moves the flow on.
            builder = new AlertDialog.Builder(MainActivity.this, R.style.dialog_theme).create();
            builder.show();
            View view = LayoutInflater.from(this).inflate(R.layout.in_permission_activity, null);
            builder.getWindow().setContentView(view);
            builder.setCanceledOnTouchOutside(true);
            builder.setCancelable(false);
            RelativeLayout text = (RelativeLayout) view.findViewById(R.id.permission);
            text.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // This local array shadows the field of the same name and holds only the
                    // missing permissions; request code 1 is the value onRequestPermissionsResult
                    // checks for.
                    String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);
                    ActivityCompat.requestPermissions(MainActivity.this, permissions, 1);

                }
            });


        } else if (index == 1) { //进行权限设置
            // Index 1 comes from the "SET PERMISSION" button and asks again without showing the
            // custom prompt.
            String[] permissions = mPermissionList.toArray(new String[mPermissionList.size()]);
            ActivityCompat.requestPermissions(this, permissions, 1);

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1, used by both request paths in checkPression, drives the tip dialogs
        // and SDK start.
        if (requestCode == 1) {
            int count = 0;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // Runs for each denied entry, but because of the null check the first tip
                    // dialog is built only once.
                    showFirstTipDialog();//请求被取消，在次请求
                    // A false rationale result for a denied permission is taken here to mean that
                    // asking again will not show the system prompt, so the player is sent to the
                    // app settings page.
                    boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]);
                    if (!showRequestPermission) {
                        if (firstTipDialog != null) {
                            firstTipDialog.dismiss();
                        }
                        showTipDialog(); //权限被禁止，上App设置页设置
                    }
                } else {
                    count++;
                }
            }

            // count reaches the length only when every entry was granted; an empty grantResults
            // also passes, since 0 >= 0, and starts the SDK.
            if (count >= grantResults.length) {
                if (builder != null) {
                    builder.dismiss();
                }
                initSDK();

            }
        }

        // The tracker gets every permission result, whatever the request code.
        TyrantdbGameTracker.onRequestPermissionsResult(requestCode,permissions,grantResults);

    }


    private void showFirstTipDialog() {
        if (firstTipDialog == null) {
            firstTipDialog = new AlertDialog.Builder(this)
                    .setTitle("Tip")
                    .setMessage("The game execution needs to get the necessary permissions to continue,please regain permission.")
                    .setPositiveButton("SET PERMISSION", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            dialogInterface.dismiss();
                            checkPression(1);
                        }
                    }).setNegativeButton("EXIT GAME", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MainActivity.this.finish();
                            System.exit(0);
                        }
                    }).setCancelable(false).show();
        }
    }

    private void showTipDialog() {

        // A new dialog is built on every call, so two denied permissions that both lack a
        // rationale each open their own settings dialog.
        tipDialog = new AlertDialog.Builder(this)
                .setTitle("Tip")
                .setMessage("The game execution needs to get the necessary permissions to continue,please regain permission.")
                .setPositiveButton("GO PERMISSION", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        dialogInterface.dismiss();
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Opens this app's details page in system settings, identified by a
                        // "package" URI such as package:com.alvovan.dom.
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        Uri uri = Uri.fromParts("package", MainActivity.this.getPackageName(), null);
                        intent.setData(uri);
                        MainActivity.this.startActivity(intent);
                    }
                }).setNegativeButton("EXIT GAME", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MainActivity.this.finish();
                        System.exit(0);
                    }
                }).setCancelable(false).show();

    }


    /**
     * Sends the login check to the UI thread, because it shows SDK panels, and also starts another
     * forced-update check in the background.
     */
    public void login() { //登录
        Log.e(tag, "login---------------");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkLoginStatus();
            }
        });


        new Thread() {
            public void run() {
                super.run();
                MainActivity.this.gameUpdate();
            }

            ;
        }.start();

    }

    public void checkLoginStatus() {
        // The status is compared with the literal string "null", which this code treats as no
        // stored session; getUserStatus must return a non-null String here.
        if (PDGManager.getInstance().getUserStatus().equals("null")) {
            Log.e(tag, "checkLoginStatus---------------null");
            PDGUIManager.getInstance().showSDKPanel(MainActivity.this);
            PDGUIManager.getInstance().panelToShow(PDGUIManager.Panel.PanelLogin);
        } else {
            // With a stored session, the result comes back through onLoginWithSessionSuccess or
            // onLoginWithSessionError rather than as a return value.
            PDGManager.getInstance().doLoginWithSession();
        }
    }


    public void switchAccount() { //切换帐号  logout
        Log.e(tag, "switchAccount---------------");
        // Unity is told the switch succeeded before the logout is carried out, with empty token
        // and user fields.
        int resultCode = ErrorCode.SUCCESS;
        //Unity Callback
        Unity3DCallback.doSwtichAccountResultCallback(resultCode, "", publisher, platformId, "");

        PDGManager.getInstance().doProcLogout();
        PDGUIManager.getInstance().hideSDKPanel(this);
        // After the logout, the status check runs again and shows the login panel if the status
        // now reads "null".
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                checkLoginStatus();
            }
        });
    }

    /**
     * Empty: width and height are ignored.
     */
    public void setResolution(int width, int height) {//设置分辨率

    }

    /**
     * Expects JSON with zoneId, productName, productID, payAmount and source; the purchase and the
     * charge event both run on the UI thread.
     */
    public void pay(final String JsonData) //支付
    {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String payAmount = null;
                String productName = null;
                String productID = null;
                String serverID = null;
                String source = null;
                JSONObject payJsonObject = null;
                // The order ID is replaced before the JSON is parsed, so even a request that fails
                // to parse changes the ID that later purchase callbacks report.
                currentOderID = getOderID();


                try {
                    JSONObject jsonObject = new JSONObject(JsonData);
                    // This local serverID shadows the field, so the zone ID from the pay data is
                    // used for this purchase only and the field set by submitExtendData stays
                    // unchanged.
                    serverID = jsonObject.getString("zoneId");
                    productName = jsonObject.getString("productName");//产品名
                    productID = jsonObject.getString("productID");
                    payAmount = jsonObject.getString("payAmount"); //支付价格
                    source = jsonObject.getString("source");

                    payJsonObject = new JSONObject();

                    // The extra payload sent with the purchase carries only the game's source
                    // value and the platform ID under "pfid".
                    payJsonObject.put("source", source);
                    payJsonObject.put("pfid", platformId);


                } catch (JSONException e) {
                    // Pay data without every key can't make a purchase, so none is started.
                    e.printStackTrace();
                    return;
                }
                //支付
                String itemSKU = getproductID(productID);
                // Uses roleID from the most recent submitExtendData; the zone comes from this
                // request's zoneId.
                PDGIABManager.getInstance().doPurchase(MainActivity.this, itemSKU, roleID, Integer.parseInt(platformId), serverID, payJsonObject.toString());

                // payAmount must be a whole number string: "15000" is recorded as 15000 IDR with a
                // virtual amount of 150000, ten times the price; a value such as "1.5" throws
                // NumberFormatException, which the JSON catch does not handle.
                TyrantdbGameTracker.onChargeRequest(currentOderID, productName,
                        Long.parseLong(payAmount), "IDR", Long.parseLong(payAmount) * 10, "");
            }
        });

    }

    /**
     * A random UUID per call, used only to link the tracker's charge request with its success or
     * failure.
     */
    private static String getOderID() {
        return UUID.randomUUID().toString();
    }

    /**
     * 根据dom端返回的productID 匹配相应的在GP中的计费点
     */

    private String getproductID(String productID) {
        String pID = null;
        // Switching on a String needs compile-time constant case labels, so every
        // SDKConfig.product_N is a constant string; when two share a value the code does not
        // compile.
        switch (productID) {
            case SDKConfig.product_1:
                pID = "com.alvovan.dom1";
                break;
            case SDKConfig.product_2:
                pID = "com.alvovan.dom2";
                break;
            case SDKConfig.product_3:
                pID = "com.alvovan.dom3";
                break;
            case SDKConfig.product_4:
                pID = "com.alvovan.dom4";
                break;
            case SDKConfig.product_5:
                pID = "com.alvovan.dom5";
                break;
            case SDKConfig.product_6:
                pID = "com.alvovan.dom6";
                break;
            case SDKConfig.product_7:
                pID = "com.alvovan.dom7";
                break;
            case SDKConfig.product_8:
                pID = "com.alvovan.dom8";
                break;
            case SDKConfig.product_9:
                pID = "com.alvovan.dom9";
                break;
            case SDKConfig.product_10:
                pID = "com.alvovan.dom10";
                break;

        }
        return pID;
    }

    /**
     * Empty: the server ID passed in is ignored; pay takes it from its own JSON instead.
     */
    public void setServerId(String serverID) { // 设置serverid

    }

    /**
     * Returns true whatever logined is.
     */
    public boolean isLogin(boolean logined) { //是否登录
        return true;
    }

    /**
     * Returns false on every call.
     */
    public boolean IsVisitor() { //游客登录
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { //返回键监听

        // While the SDK panel is visible, any key press, not only Back, hides the panel and is
        // consumed; otherwise the Unity activity handles the key.
        if (PDGUIManager.getInstance().isSDKPanelVisible(MainActivity.this)) {
            PDGUIManager.getInstance().hideSDKPanel(MainActivity.this);

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(tag, "onResume");

        TyrantdbGameTracker.onResume(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(tag, "onStop");

        TyrantdbGameTracker.onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases what Common.Init set up in onCreate.
        Common.Uninit();
    }


    //向sdk发送消息
    public void sendMessageToSDK(int msgId, String buf) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The JSON must contain funcName; a missing key or malformed text only logs
                    // the JSONException.
                    JSONObject object = new JSONObject(buf);
                    String functionName = object.getString("funcName");
                    Log.d(tag, "funcName：" + functionName);

                    // Of the function names checked, only "share" does anything; the other
                    // branches and any unknown name are ignored.
                    if (functionName.equals("getFaceBookFriends")) { //get FaceBook Friends
                    } else if (functionName.equals("inviteFaceBookFriend")) {

                    } else if (functionName.equals("share")) {
                        // This code is already on the UI thread, so the runOnUiThread call inside
                        // facebookShare runs its work at once instead of queueing it.
                        facebookShare(buf);
                    } else if (functionName.equals("openFaceBookFriend")) {
                    } else if (functionName.equals("openFaceBookShare")) {
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * facebook分享
     *
     * @param data
     */
    public void facebookShare(final String data) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject(data);

                    // Needs platform, messageIndex and localPath; if any is missing, nothing is
                    // shared and fbJson keeps its previous value.
                    String platform = jsonObject.getString("platform");      //  function（platform，messageIndex,localPath）
                    String messageIndex = jsonObject.getString("messageIndex");
                    String localPath = jsonObject.getString("localPath");

                    // BitmapFactory.decodeFile returns null when the file can't be read or
                    // decoded, and that null is what gets passed to the share call.
                    Bitmap sharedPhoto = BitmapFactory.decodeFile(localPath);

                    // Builds the reply for Unity as
                    // {"funcName":"share","funcParams":{"platform":"facebook","messageIndex":…}},
                    // with messageIndex copied from the request.
                    JSONObject jsonData = new JSONObject();
                    JSONObject jObject = new JSONObject();

                    jObject.put("platform", "facebook");
                    jObject.put("messageIndex", messageIndex);

                    jsonData.put("funcParams", jObject);
                    jsonData.put("funcName", "share");

                    // Any platform other than "facebook" builds the reply but shares nothing and
                    // leaves fbJson unchanged.
                    if (platform.equals("facebook")) { //facebook

                        Log.i(tag, "platform.equals(SDKConfig.Tag_Facebook === ||  == " + platform.equals("facebook"));
                        PDGManager.getInstance().doShareFacebook(MainActivity.this, sharedPhoto);

                        PDGAppsflyerManager.getInstance().trackEventShare(MainActivity.this);
                        // Stored after the share call starts, so the share result callbacks return
                        // this request to Unity.
                        fbJson = jsonData;
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Billing results are offered first to the in-app billing helper; only results it does not
        // handle go on to the Facebook callback manager.
        IabHelper mHelper = PDGIABManager.getInstance().getHelper();

        // The helper is made on the first billing request; until then results go to Facebook.
        // Pass on the activity result to the helper for handling
        if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);

            //onActivityResult of facebook sdk
            CallbackManager cm = PDGManager.getInstance().getFacebookCallback();
            // The Facebook callback manager comes from PDGManager, which initSDK sets up; it
            // routes Facebook login and share results to their callbacks.
            cm.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.i("ProdigySDK", ">>> ACTIVITY_RESULT-HANDLED_IABUTIL");
        }

    }

    public void submitExtendData(String data) { //提交角色信息
        // A login event is sent to the tracker on every call, even when the JSON fails to parse.
        PDGAppsflyerManager.getInstance().trackEventLogin(this);
        try {
            JSONObject jsonObject = new JSONObject(data);
            // The keys are read in order, so a missing key stops the updates there: with zoneName
            // and zoneId present but roleId missing, serverName and serverID change while roleID
            // keeps its old value.
            serverName = jsonObject.getString("zoneName");
            serverID = jsonObject.getString("zoneId");
            roleID = jsonObject.getString("roleId");
            TyrantdbGameTracker.setServer(serverName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void roleLevelChanged(int newlevel) {
        //用户等级改变时调用
        if(newlevel == 4)
        {
            PDGAppsflyerManager.getInstance().trackEventFinishTutorial(this);
        }
        TyrantdbGameTracker.setLevel(newlevel);
    }

    public void roleNameChanged(boolean isCreate, String newName) {    //用户名字改变时调用
    }

    private void gameUpdate() {
        String upData = "";

        // The query sends the platform ID and the installed version code, which is 0 if
        // getVersionCode could not read the package.
        String path = "https://openapi.example/forceupdate/game?pfid=" + SDKConfig.platformId + "&vc=" + getVersionCode();
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url
                    .openConnection();
            // Connect and read each time out after 5000 ms; a timeout throws an IOException, which
            // is only logged, so the player sees nothing.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            // Only HTTP 200 leads to the update dialog; any other status shows a network-error
            // toast.
            if (code == 200) {
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String lines = "";
                // The lines are joined with no separator, which leaves a one-object JSON reply
                // intact for dialog to parse.
                while ((lines = reader.readLine()) != null) {
                    upData += lines;
                }
                reader.close();

                // A final copy is needed because the Runnable below captures it, and upData is
                // reassigned in the loop.
                final String finalData = upData;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(tag, " upData ======= " + finalData);
                        dialog(finalData);
                    }
                });


            } else {
                // runs on a worker thread, so the toast is posted to the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "Network error, please try again!",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void dialog(String upData) {
        try {
            JSONObject jsonObject = new JSONObject(upData);
            // Only ret "0" shows a dialog; any other value, or a missing key, shows nothing.
            String ret = jsonObject.getString("ret");
            if (ret.equals("0")) {

                String msg = jsonObject.getString("msg");
                // msg is itself a JSON string and is parsed a second time to get url, title and
                // content.
                JSONObject json = new JSONObject(msg);
                final String url = json.getString("url");
                String title = json.getString("title");
                JSONArray array = json.getJSONArray("content");
                String realContent = "";
                // Each entry is added after a newline, so a content of ["a","b"] becomes "\na\nb".
                for (int i = 0; i < array.length(); i++) {
                    String content = json.getJSONArray("content").getString(i);
                    realContent = realContent + "\n" + content;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setTitle(title).setMessage(realContent);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {
                            // getSuperclass moves from AlertDialog to Dialog, which declares
                            // mShowing; with that flag false, the dismiss that follows the button
                            // click treats the dialog as already closed, so it stays on screen.
                            Field field = dialog.getClass().getSuperclass()
                                    .getDeclaredField("mShowing");
                            field.setAccessible(true);
                            // 将mShowing变量设为false，表示对话框已关闭
                            field.set(dialog, false);

                            // The browser opens only after the reflection succeeds; if the field
                            // is missing, the exception is logged and the link is never opened.
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            MainActivity.this.startActivity(intent);
                        } catch (NoSuchFieldException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }


                    }
                });

                // Not cancelable, so Back and outside taps can't close the notice; the OK button
                // is the only way to act on it.
                builder.setCancelable(false);
                builder.create().show();

                onPause();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    //======================================================
    @Override
    public void onRegisterGuestError(String errorCode, String errorMessage) {
        // The alert title is the package name and the body is the SDK's error text.
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), errorMessage);
        // Among the login and registration error callbacks, only this one also reports ERROR_FAIL
        // to Unity; the others only show an alert.
        Unity3DCallback.doLoginResultCallback(ErrorCode.ERROR_FAIL, "", publisher, platformId, "", "");
    }

    @Override
    public void onRegisterGuestSuccess(String sessionID, String accessToken, String userID) {
        // Each successful login path follows the same order: give Unity the access token and user
        // ID, tell the tracker who the user is, then hide the SDK panel.
        Unity3DCallback.doLoginResultCallback(ErrorCode.SUCCESS, accessToken, publisher, platformId, userID, "");
        // A guest is recorded with the registered user type too, with unknown sex, age 0 and an
        // empty game server.
        TyrantdbGameTracker.setUser(userID, TyrantdbGameTracker.TGTUserType.TGTTypeRegistered,
                TyrantdbGameTracker.TGTUserSex.TGTSexUnknown, 0, "");
        PDGUIManager.getInstance().hideSDKPanel(MainActivity.this);
    }

    @Override
    public void onLoginWithSessionSuccess(String sessionID, String accessToken, String userID) {
        Unity3DCallback.doLoginResultCallback(ErrorCode.SUCCESS, accessToken, publisher, platformId, userID, "");
        TyrantdbGameTracker.setUser(userID, TyrantdbGameTracker.TGTUserType.TGTTypeRegistered,
                TyrantdbGameTracker.TGTUserSex.TGTSexUnknown, 0, "");
        PDGUIManager.getInstance().hideSDKPanel(MainActivity.this);
    }

    @Override
    public void onBindGuestToEmailError(String errorCode, String errorMessage) {
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), errorMessage);
    }

    @Override
    public void onBindGuestToEmailSuccess() {
    }

    @Override
    public void onBindGuestToMobilePhoneError(String errorCode, String errorMessage) {

    }

    @Override
    public void onBindGuestToMobilePhoneSuccess() {

    }

    @Override
    public void onBindGuestToSocialError(String errorCode, String errorMessage) {
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), errorMessage);
    }

    @Override
    public void onBindGuestToSocialSuccess() {
        // Reports success for binding to Facebook, as the message text says; the error path shows
        // the SDK's own message instead.
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), "Bind Guest to Facebook Success!");
    }

    @Override
    public void onBindMobilePhoneToEmailError(String errorCode, String errorMessage) {

    }

    @Override
    public void onBindMobilePhoneToEmailSuccess() {

    }

    @Override
    public void onBindMobilePhoneToSocialError(String errorCode, String errorMessage) {

    }

    @Override
    public void onBindMobilePhoneToSocialSuccess() {
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), "Bind Phone to Facebook Success!");
    }

    @Override
    public void onBindSocialToEmailError(String errorCode, String errorMessage) {
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), errorMessage);
    }

    @Override
    public void onBindSocialToEmailSuccess() {
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), "Bind Social to Email Success!");
    }

    @Override
    public void onBindSocialToMobilePhoneError(String errorCode, String errorMessage) {

    }

    @Override
    public void onBindSocialToMobilePhoneSuccess() {

    }

    @Override
    public void onChangePasswordError(String errorCode, String errorMessage) {
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), errorMessage);
    }

    @Override
    public void onChangePasswordSuccess() {
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), "Change password success!");
    }

    @Override
    public void onLoginFBError(String errorMessage) {
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), errorMessage);
    }

    @Override
    public void onLoginFBSuccess() {
    }

    @Override
    public void onLoginWithPhoneNumberError(String errorCode, String errorMessage) {

    }

    /**
     * Empty, so a phone-number login reaches neither Unity nor the tracker and leaves the SDK
     * panel as it is.
     */
    @Override
    public void onLoginWithPhoneNumberSuccess(String sessionID, String accessToken, String userID) {

    }

    @Override
    public void onLoginWithSessionError(String errorCode, String errorMessage) {
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), errorMessage);
    }

    @Override
    public void onLoginWithSocmedError(String errorCode, String errorMessage) {
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), errorMessage);
    }

    @Override
    public void onLoginWithSocmedSuccess(String sessionID, String accessToken, String userID) {
        Unity3DCallback.doLoginResultCallback(ErrorCode.SUCCESS, accessToken, publisher, platformId, userID, "");
        TyrantdbGameTracker.setUser(userID, TyrantdbGameTracker.TGTUserType.TGTTypeRegistered,
                TyrantdbGameTracker.TGTUserSex.TGTSexUnknown, 0, "");
        PDGUIManager.getInstance().hideSDKPanel(MainActivity.this);
    }

    @Override
    public void onProcActivationCodeError(String errorCode, String errorMessage) {
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), errorMessage);
    }

    @Override
    public void onProcActivationCodeSuccess() {

    }

    @Override
    public void onProcForgotPasswordError(String errorCode, String errorMessage) {
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), errorMessage);
    }

    @Override
    public void onProcForgotPasswordSuccess() {
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), "Process Forgot Password Success!");
    }

    @Override
    public void onResetPasswordError(String errorCode, String errorMessage) {
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), errorMessage);
    }

    @Override
    public void onResetPasswordSuccess() {
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), "Reset password success!");
    }

    @Override
    public void onLoginWithEmailError(String errorCode, String errorMessage) {
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), errorMessage);
    }

    @Override
    public void onLoginWithEmailSuccess(String sessionID, String accessToken, String userID) {
        Unity3DCallback.doLoginResultCallback(ErrorCode.SUCCESS, accessToken, publisher, platformId, userID, "");
        TyrantdbGameTracker.setUser(userID, TyrantdbGameTracker.TGTUserType.TGTTypeRegistered,
                TyrantdbGameTracker.TGTUserSex.TGTSexUnknown, 0, "");
        PDGUIManager.getInstance().hideSDKPanel(MainActivity.this);
    }

    @Override
    public void onProcForgotPasswordWithEmailError(String errorCode, String errorMessage) {
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), errorMessage);
    }

    @Override
    public void onProcForgotPasswordWithEmailSuccess() {
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), "Email sent.");
    }

    @Override
    public void onRegisterWithEmailError(String errorCode, String errorMessage) {
        PDGUIManager.getInstance().createAlert(MainActivity.this, getPackageName(), errorMessage);
    }

    @Override
    public void onRegisterWithEmailSuccess(String sessionID, String accessToken, String userID) {
        Unity3DCallback.doLoginResultCallback(ErrorCode.SUCCESS, accessToken, publisher, platformId, userID, "");
        TyrantdbGameTracker.setUser(userID, TyrantdbGameTracker.TGTUserType.TGTTypeRegistered,
                TyrantdbGameTracker.TGTUserSex.TGTSexUnknown, 0, "");
        PDGUIManager.getInstance().hideSDKPanel(MainActivity.this);
    }

    @Override
    public void onRegisterWithPhoneError(String errorCode, String errorMessage) {

    }

    @Override
    public void onRegisterWithPhoneSuccess(String sessionID, String accessToken, String userID) {

    }

    @Override
    public void onPurchaseSuccess() {

        // Closes the charge started in pay using the latest order ID; if no pay call came first,
        // the ID is still the empty string.
        TyrantdbGameTracker.onChargeSuccess(currentOderID);
    }

    @Override
    public void onPurchaseError(String errorCode, String errorMessage) {
        TyrantdbGameTracker.onChargeFail(currentOderID, errorMessage);
    }

    @Override
    public void onShareFacebookError(String errorMessage) {
        // Returns the stored share request with the failure code; before any share, fbJson is
        // still null.
        Unity3DCallback.doUnityfuncCallback(ErrorCode.ERROR_FAIL, fbJson);
    }

    @Override
    public void onShareFacebookSuccess() {
        Unity3DCallback.doUnityfuncCallback(ErrorCode.SUCCESS, fbJson);
    }

    /**
     * 获得版本号
     */
    public int getVersionCode() {
        // Stays 0 if the package lookup fails; gameUpdate then sends vc=0 to the update check.
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


}
