// Stand-in for XBanner 1.7.x (com.stx.xhb.xbanner.entity.BaseBannerInfo, not served): one banner item.
package com.stx.xhb.xbanner.entity;

/**
 * XBanner's own interface also declares getXBannerTitle, which this one lacks.
 */
public interface BaseBannerInfo {
    /** What the page shows: a URL, a file, or a drawable resource id. */
    Object getXBannerUrl();
}
