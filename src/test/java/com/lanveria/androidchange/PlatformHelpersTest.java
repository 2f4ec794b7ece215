/*
 * Checks small platform helpers under Robolectric's default SDK level. withSdk reruns a check at
 * an older level by rewriting Build.VERSION.SDK_INT and restoring it afterwards. The helpers
 * checked are file URIs for sharing, the notch API on a display without a cutout, the Android Q
 * feature checks, and Crypt's encrypt and decrypt.
 */
package com.lanveria.androidchange;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.view.WindowManager;

import com.lanveria.androidchange.AndroidO.Notch.NotchUtils;
import com.lanveria.androidchange.AndroidO.Notch.api.NotchAPI;
import com.lanveria.bl.tools.Crypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PlatformHelpersTest {

    /**
     * Rewrites the static field by reflection only for the length of check. The finally block
     * restores the real level, so a failed assertion does not leave later tests on the wrong
     * level.
     */
    private static void withSdk(int sdk, Runnable check) {
        int real = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            check.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", real);
        }
    }

    @Test
    public void safeUriReadsBackThroughContentResolver() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "board.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Non-ASCII text (nine bytes in UTF-8) also checks that the bytes pass through the
            // content resolver unchanged.
            out.write("车马炮".getBytes("UTF-8"));
        }
        // At the default level the helper returns a content URI from the app's file provider,
        // which the resolver below can open.
        Uri uri = AndroidChangeUtils.getSafeUriFromFile(context, file);
        assertEquals("content://com.lanveria.chinesechess.platform91.yyh.mi.fileprovider/files/board.txt", uri.toString());
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            byte[] buffer = new byte[64];
            // Loops while read returns more than zero bytes; the 64-byte buffer takes all nine
            // bytes in one pass.
            for (int n; (n = in.read(buffer)) > 0; ) {
                read.write(buffer, 0, n);
            }
        }
        assertEquals("车马炮", read.toString("UTF-8"));

        // At level 23 the helper falls back to a plain file URI built from the path.
        withSdk(23, () -> assertEquals(Uri.fromFile(file), AndroidChangeUtils.getSafeUriFromFile(context, file)));
    }

    @Test
    public void notchApiWithoutCutout() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotchAPI api = AndroidChangeUtils.getNotchApi();
        // getNotchApi hands out the very object NotchUtils holds.
        assertSame(NotchUtils.getInstance().getApi(), api);
        // The Robolectric display has no cutout, so the API reports no support and leaves the rect
        // at zeros.
        assertFalse(api.isSupportNotch(activity));
        int[] rect = new int[2];
        api.getNotchRectPX(activity, rect);
        assertArrayEquals(new int[2], rect);

        // enableNotch still sets the window's cutout mode even without a notch: short edges when
        // true, default when false.
        api.enableNotch(activity, true);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        api.enableNotch(activity, false);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The status bar height is read from the platform's status_bar_height dimension and is
        // positive here.
        assertTrue(api.getStatusBarHeightPX(activity) > 0);
        assertEquals(activity.getResources().getDimensionPixelSize(id), api.getStatusBarHeightPX(activity));
    }

    @Test
    public void androidQChecksFollowPlatformLevel() {
        // At the default level scoped storage is on and the other three checks are off. At level
        // 28 each one flips.
        assertTrue(AndroidChangeUtils.isSupportScopedStorage());
        assertFalse(AndroidChangeUtils.isSupportRuntimeExec());
        assertFalse(AndroidChangeUtils.isSupportIdentifier());
        assertFalse(AndroidChangeUtils.isSupportChangeWifiState());
        withSdk(28, () -> {
            assertFalse(AndroidChangeUtils.isSupportScopedStorage());
            assertTrue(AndroidChangeUtils.isSupportRuntimeExec());
            assertTrue(AndroidChangeUtils.isSupportIdentifier());
            assertTrue(AndroidChangeUtils.isSupportChangeWifiState());
        });
    }

    @Test
    public void cryptRoundTripAndKnownValue() throws Exception {
        // Worked out apart from the code: MD5("key") = 3c6e0b8a9c15224a8228b9a98ca1531d; each text
        // byte t gives the pair (k, t ^ k), then the whole is XORed with the key again, in Base64.
        assertEquals("ADhVYwY4XWgJPA==", Crypt.encrypt("hello", "key"));
        assertEquals("ALhVtwb1XeIJ8FPc", Crypt.encrypt("象棋", "key"));
        assertEquals("hello", Crypt.decrypt("ADhVYwY4XWgJPA==", "key"));
        // A long text and a non-ASCII key check that the round trip still holds. A different key
        // must not give the text back.
        String longText = "红方先行，炮二平五 then 马8进7; the key repeats after 32 bytes";
        assertEquals(longText, Crypt.decrypt(Crypt.encrypt(longText, "密钥"), "密钥"));
        assertNotEquals(longText, Crypt.decrypt(Crypt.encrypt(longText, "密钥"), "other"));
    }
}
