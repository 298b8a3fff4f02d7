/*
 * Plain holder with no logic: both fields start null and keep whatever text the setters store,
 * with no check that the target is one of the listed kinds.
 */
package com.jaldeza.apps.yaarri.model;

/**
 * One offers banner: the image file name and its target ("SHAKE", "RFR", "Sub", an http URL or
 * a profile id), read by OffersAdapter.
 */
public class BannersModal {

    private String banner;
    private String bannerUrl;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }
}
