package com.dorvania.model;

/**
 * The background of a Yubl: a colour and an optional image url. Unset fields stay at color 0 and
 * url null.
 */
public class Background {

    private int color;
    private String url;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
