/*
 * Supplies the page views of a BaseBanner: for each position it builds an image view and has
 * Universal Image Loader fill it from that item's URL.
 */
package com.selnoza.vr800.util.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.flyco.banner.widget.Banner.base.BaseBanner;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Banner whose pages are images loaded with Universal Image Loader from {@link BannerItem#imgUrl}.
 */
public class SimpleImageBanner extends BaseBanner<BannerItem, SimpleImageBanner> {

    public SimpleImageBanner(Context context) {
        super(context);
    }

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View onCreateItemView(int position) {
        // A new ImageView is made on every call. CENTER_CROP fills the page and crops any overflow
        // instead of stretching the image.
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // mDatas is the item list held by BaseBanner, indexed directly by position, and the image
        // arrives asynchronously after the view is returned.
        ImageLoader.getInstance().displayImage(mDatas.get(position).imgUrl, imageView);
        return imageView;
    }
}
