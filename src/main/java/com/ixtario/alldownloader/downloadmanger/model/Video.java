package com.ixtario.alldownloader.downloadmanger.model;

/**
 * One video stream: its mime type and its address
 */

public class Video {

    private String mType;
    private String mUrl;

    public Video(String type, String url) {
        this.mType = type;
        this.mUrl = url;
    }
}
