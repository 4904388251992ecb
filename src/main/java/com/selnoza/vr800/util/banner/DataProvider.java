package com.selnoza.vr800.util.banner;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner data filled by the Selection screens from the banner reply: image URLs and titles.
 */
public class DataProvider {

    public static String[] titles = new String[0];

    public static String[] urls = new String[0];

    /** One item per url; the title is taken from titles when it has that index. */
    public static List<BannerItem> getList() {
        List<BannerItem> list = new ArrayList<BannerItem>();
        for (int i = 0; urls != null && i < urls.length; i++) {
            BannerItem item = new BannerItem();
            item.imgUrl = urls[i];
            item.title = titles != null && i < titles.length ? titles[i] : null;
            list.add(item);
        }
        return list;
    }
}
