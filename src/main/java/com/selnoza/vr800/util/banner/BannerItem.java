/*
 * Holds a banner's title text and image path.
 */
package com.selnoza.vr800.util.banner;

public class BannerItem {

    public String title;

    /**
     * 图片路径
     */
    public String imgUrl;

}
