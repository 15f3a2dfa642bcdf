/*
 * Holds one announcement's title, link, image address and text, all fixed at construction, plus an
 * image bitmap that stays null until setImageBitmap is called, so the picture can be attached
 * after the text fields exist.
 */
package com.alvovan.sdk.model;

import android.graphics.Bitmap;

public class PDGAnnouncementData {

    private String title,url,imgUrl,text;
    private Bitmap imgBitmap;

    public PDGAnnouncementData(String title, String url, String imgUrl, String text) {
        this.title = title;
        this.url = url;
        this.imgUrl = imgUrl;
        this.text = text;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.imgBitmap = bitmap;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imgUrl;
    }

    public String getText() {
        return text;
    }

    public Bitmap getImageBitmap() {
        return imgBitmap;
    }
}
