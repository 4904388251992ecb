/*
 * Tests the settings tab with graphics in legacy mode, so drawing onto a canvas is recorded and
 * can be read back. openSettings starts MainActivity from the package's launch intent and taps the
 * settings tab. The tests check the Wi-Fi switch and its stored preference, the image cache size
 * and its clearing, the three text pages, and the web page activity. knobOnRight reads the switch
 * state from its drawing, and bytes2kb is tested directly for its choice of unit and its rounding.
 */
package com.selnoza.vr800.main.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.selnoza.vr800.AppTestBase;
import com.selnoza.vr800.R;
import com.selnoza.vr800.main.navigation.setting_package.AboutUsActivity;
import com.selnoza.vr800.main.navigation.setting_package.QuestionActivity;
import com.selnoza.vr800.main.navigation.setting_package.RuleActivity;
import com.selnoza.vr800.main.navigation.setting_package.WebViewActivity;
import com.selnoza.vr800.util.StaticConstantClass;
import com.selnoza.vr800.view.SwitchView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

/** The Settings tab, its pages and the web page. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SettingTest extends AppTestBase {

    /** Starts the app as the launcher does and taps the Settings tab. */
    private static ActivityController<MainActivity> openSettings() {
        // Building from the launch intent matches a start from the launcher; setup takes the
        // activity through create, start and resume.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.selnoza.vr800");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        main.get().findViewById(R.id.id_tab_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * A new user has no stored choice and the switch starts on; each tap flips the knob side,
     * writes no or yes under wifi_video in vr800_config, and updates the static
     * MainActivity.isNeedWifi.
     */
    @Test
    public void wifiSwitchStartsOnForANewUserAndATapFlipsAndStoresIt() {
        MainActivity activity = openSettings().get();
        SwitchView wifiSwitch = activity.findViewById(R.id.view_switch1);
        SharedPreferences prefs = activity.getSharedPreferences("vr800_config", Context.MODE_PRIVATE);
        assertTrue(MainActivity.isNeedWifi);
        assertTrue(knobOnRight(wifiSwitch));

        wifiSwitch.performClick();
        assertFalse(knobOnRight(wifiSwitch));
        assertEquals("no", prefs.getString("wifi_video", null));
        assertFalse(MainActivity.isNeedWifi);

        wifiSwitch.performClick();
        assertTrue(knobOnRight(wifiSwitch));
        assertEquals("yes", prefs.getString("wifi_video", null));
        assertTrue(MainActivity.isNeedWifi);
    }

    @Test
    public void cacheLineShowsImageCacheSizeAndATapClearsTheCache() throws Exception {
        // Builds a cache of known size: 1024 and 466 bytes of loose files, one in a subfolder,
        // plus a 10-byte image saved through the cache, 1500 bytes in all.
        DiskCache diskCache = ImageLoader.getInstance().getDiskCache();
        File folder = diskCache.getDirectory();
        // The folder is emptied first so that only these files count toward the size.
        delete(folder);
        new File(folder, "sub").mkdirs();
        Files.write(new File(folder, "a").toPath(), new byte[1024]);
        Files.write(new File(folder, "sub/b").toPath(), new byte[466]);
        String image = StaticConstantClass.URL + "files/red.png";
        diskCache.save(image, new ByteArrayInputStream(new byte[10]), null);
        assertTrue(diskCache.get(image).exists());

        MainActivity activity = openSettings().get();
        TextView size = activity.findViewById(R.id.id_cache_text);
        assertEquals("1.47KB", size.getText().toString()); // 1500 bytes, rounded up

        // A tap clears the cache at once: the text changes and the saved image is gone.
        activity.findViewById(R.id.id_cache).performClick();
        assertEquals("0.0M", size.getText().toString());
        assertFalse(diskCache.get(image).exists());
    }

    /**
     * Each of the three rows starts its page; the page, built from that intent, shows its title
     * and text strings, and its back icon finishes it.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void ruleQuestionAndAboutOpenTheirPagesWhoseBackIconCloses() {
        ActivityController<MainActivity> main = openSettings();
        int[] rows = {R.id.id_rule, R.id.id_quession, R.id.id_about};
        Class<? extends Activity>[] pages = new Class[]{RuleActivity.class, QuestionActivity.class, AboutUsActivity.class};
        int[] titles = {R.string.rule_title, R.string.question_title, R.string.about_title};
        int[] texts = {R.string.rule_text, R.string.question_text, R.string.about_text};
        for (int i = 0; i < rows.length; i++) {
            main.get().findViewById(rows[i]).performClick();
            Intent started = shadowOf(main.get()).getNextStartedActivity();
            assertEquals(pages[i].getName(), started.getComponent().getClassName());
            main.pause(); // the page covers MainActivity: MobclickAgent.onPause runs, onResume on return
            // Robolectric records the start intent without launching it, so the page is built from
            // that intent here.
            Activity page = Robolectric.buildActivity(pages[i], started).setup().get();
            assertEquals(page.getString(titles[i]), ((TextView) page.findViewById(R.id.id_title)).getText().toString());
            assertEquals(page.getString(texts[i]), ((TextView) page.findViewById(R.id.id_text)).getText().toString());
            page.findViewById(R.id.id_back).performClick();
            assertTrue(page.isFinishing());
            // Matches the earlier pause, so the next row is clicked on a resumed activity.
            main.resume();
        }
    }

    /**
     * The WebView is child 0 of the content root and must load the weburl extra unchanged.
     */
    @Test
    public void webPageLoadsTheUrlOfItsExtra() {
        String url = StaticConstantClass.URL + "files/web.html";
        Activity web = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("weburl", url))
                .setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
    }

    /**
     * Megabytes only above 1048576 bytes: 1572864 is exactly 1.5MB, 1048577 is just over and
     * rounds up to 1.01MB, 1048576 itself stays 1024.0KB, and zero gives 0.0KB.
     */
    @Test
    public void cacheSizeIsInMegabytesOnlyAboveOneMegabyteRoundedUp() {
        assertEquals("1.5MB", SettingFragment.bytes2kb(1572864));
        assertEquals("1.01MB", SettingFragment.bytes2kb(1048577));
        assertEquals("1024.0KB", SettingFragment.bytes2kb(1048576));
        assertEquals("0.0KB", SettingFragment.bytes2kb(0));
    }

    /** Draws the switch as the screen would and tells which side its knob is on. */
    private static boolean knobOnRight(SwitchView view) {
        // A bitmap of the switch's own size gives draw a real canvas, and legacy graphics mode
        // records the calls in the canvas shadow.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        // The first circle drawn is read as the knob; a centre past half the width is the on state
        // a new user starts with.
        return drawn.getDrawnCircle(0).centerX > view.getWidth() / 2f;
    }

    /**
     * Deletes depth first, since a directory must be empty before its own delete succeeds;
     * listFiles returns null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        f.delete();
    }
}
