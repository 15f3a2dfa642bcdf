/*
 * Holds SDK-wide settings as static fields that other classes read directly: app, publisher and
 * platform identifiers, the server base address and a force-update address, the client OS name,
 * fixed action names for Facebook and payment calls, and ten product codes. The fields without
 * final (appid, publisher, URL, platformId) can be reassigned at runtime, and every reader then
 * sees the new value.
 */
package com.alvovan.dom;

public class SDKConfig {

    public static String appid								= "APP_ID_PLACEHOLDER";
    public static String publisher							= "xnhd";
    public static final String URL_VERSION 		            = "http://openapi.sdk.example/forceupdate/xnhd";
    public static String URL                                = "http://openapi.sdk.example";
	public static final String clientOS 					= "android";
	public static String platformId 						= "66";   

	/**Tag */
	public static final String Tag_Facebook 				= "facebook";

	public static final String InviteFbFriends 				= "inviteFaceBookFriend";
	public static final String GetFbFriends 				= "getFaceBookFriends";
	public static final String Share 						= "share";
	public static final String getPaymentSucess 			= "getPaymentSucess";

    public static final String openFaceBookFriend           = "openFaceBookFriend";
    public static final String openFaceBookShare            = "openFaceBookShare";
    
    /**
     * Product codes are kept as strings, so they are passed and compared as text exactly as
     * written.
     */
    public static final String product_1 = "655360006";
	public static final String product_2 = "655360030";
	public static final String product_3 = "655360068";
	public static final String product_4 = "655360128";
	public static final String product_5 = "655360328";
	public static final String product_6 = "655360648";
	public static final String product_7 = "655361648";
	public static final String product_8 = "655362648";
	public static final String product_9 = "696320000";
	public static final String product_10 = "737280000";
	
}
