// Stand-in for XBanner 1.7.x (com.stx.xhb.xbanner.entity.LocalImageInfo, not served): a banner item
// showing a drawable resource of the app.
package com.stx.xhb.xbanner.entity;

public class LocalImageInfo implements BaseBannerInfo {
    private final int bannerRes;

    public LocalImageInfo(int bannerRes) {
        this.bannerRes = bannerRes;
    }

    @Override
    public Integer getXBannerUrl() {
        return bannerRes;
    }
}
