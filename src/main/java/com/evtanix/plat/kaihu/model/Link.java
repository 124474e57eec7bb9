/*
 * Plain holder for a titled entry that carries a URL, a web-page flag, a Class reference and an
 * int resource id.
 */
package com.evtanix.plat.kaihu.model;

public class Link {
    private String title;
    private String url;
    private boolean isWebPage;
    /**
     * Holds a Class object, not an instance, so callers can decide later what to create from it.
     */
    private Class<?> cla;
    private int resId;

    public Class<?> getCla() {
        return cla;
    }

    public int getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean isWebPage() {
        return isWebPage;
    }

    public void setCla(Class<?> cla) {
        this.cla = cla;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWebPage(boolean isWebPage) {
        this.isWebPage = isWebPage;
    }

}
