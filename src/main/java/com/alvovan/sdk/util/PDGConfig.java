package com.alvovan.sdk.util;

public class PDGConfig {

	public static final String BASE_URL = "http://sdk.vendor.example/";
	public static final String BASE_URL_API = "http://sdk.vendor.example/api/";
	public static final String GAME_ID = "1";
	public static final String GAME_TOKEN = "gametoken";

	public static final String BASE_URL_BILLING_PROD = "http://billing.vendor.example/";
	public static final String BASE_URL_BILLING_DEV = "http://billing-dev.vendor.example/";
	public static final String BASE_URL_BILLING_CONFIG = "http://billing.vendor.example/config";

	// Closed beta: no main container after login
	public static final boolean CBT_MODE = false;
	// Test purchases are not recorded to billing
	public static final boolean IAB_TEST_MODE = false;
}
