/*
 * Declares a public class in the presenter package with no fields or methods.
 */
package com.alvovan.sdk.presenter;

public class PDGAnnouncementPresenter {
}
