/*
 * Lists the callbacks through which the SDK reports its account, binding, purchase and share calls
 * to the host, each call with a success and an error method. Sign-in and register successes carry
 * the server's status, session token and account id, while most errors carry a code and message.
 * The two methods whose errors pass only a message are onLoginFBError and onShareFacebookError.
 * Password, activation, binding, purchase and share successes carry no data.
 */
package com.alvovan.sdk.util;

/**
 * Results of the SDK's account, binding, purchase and share calls, implemented by the host activity.
 */
public interface PDGCallback {
	/**
	 * Success gives the session token and account id of the newly registered guest.
	 */
	void onRegisterGuestSuccess(String status, String token, String accountId);
	void onRegisterGuestError(String code, String message);

	/**
	 * Unlike the other sign-ins, this success passes nothing and its error has no code.
	 */
	void onLoginFBSuccess();
	void onLoginFBError(String message);

	void onLoginWithSocmedSuccess(String status, String token, String accountId);
	void onLoginWithSocmedError(String code, String message);

	void onLoginWithSessionSuccess(String status, String token, String accountId);
	void onLoginWithSessionError(String code, String message);

	void onRegisterWithPhoneSuccess(String status, String token, String accountId);
	void onRegisterWithPhoneError(String code, String message);

	void onLoginWithPhoneNumberSuccess(String status, String token, String accountId);
	void onLoginWithPhoneNumberError(String code, String message);

	/**
	 * Recovery runs in steps, with a code sent, then checked, then the password reset, each
	 * reporting on its own pair below.
	 */
	void onProcForgotPasswordSuccess();
	void onProcForgotPasswordError(String code, String message);

	void onProcActivationCodeSuccess();
	void onProcActivationCodeError(String code, String message);

	void onResetPasswordSuccess();
	void onResetPasswordError(String code, String message);

	void onChangePasswordSuccess();
	void onChangePasswordError(String code, String message);

	/**
	 * Each bind pair is named for the account kind it starts from and the kind it links to.
	 */
	void onBindGuestToMobilePhoneSuccess();
	void onBindGuestToMobilePhoneError(String code, String message);

	void onBindGuestToSocialSuccess();
	void onBindGuestToSocialError(String code, String message);

	void onBindGuestToEmailSuccess();
	void onBindGuestToEmailError(String code, String message);

	void onBindMobilePhoneToEmailSuccess();
	void onBindMobilePhoneToEmailError(String code, String message);

	void onBindMobilePhoneToSocialSuccess();
	void onBindMobilePhoneToSocialError(String code, String message);

	void onBindSocialToMobilePhoneSuccess();
	void onBindSocialToMobilePhoneError(String code, String message);

	void onBindSocialToEmailSuccess();
	void onBindSocialToEmailError(String code, String message);

	void onRegisterWithEmailSuccess(String status, String token, String accountId);
	void onRegisterWithEmailError(String code, String message);

	void onLoginWithEmailSuccess(String status, String token, String accountId);
	void onLoginWithEmailError(String code, String message);

	void onProcForgotPasswordWithEmailSuccess();
	void onProcForgotPasswordWithEmailError(String code, String message);

	/**
	 * Reports the purchase outcome to the host without any purchase details.
	 */
	void onPurchaseSuccess();
	void onPurchaseError(String code, String message);

	/**
	 * Like onLoginFBError, its error carries only a message.
	 */
	void onShareFacebookSuccess();
	void onShareFacebookError(String message);
}
