/*
 * Checks the connection-failure dialog that Dialog.connectionFailed puts on an activity: its
 * title, its message mentioning Wi-Fi, and that its settings button starts the wireless settings
 * screen. It also checks that cancelling finishes the activity only when that activity is the
 * splash screen, and leaves any other open.
 */
package hk.obvotix.newpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {
    /** Stands for the app's splash screen, which the dialog closes by its name. */
    public static class SplashScreen extends Activity {
    }

    /**
     * Each call shows a fresh dialog, and getLatestAlertDialog picks the newest, so every check
     * applies to the dialog just made before one of its buttons is returned.
     */
    private static Button show(Activity activity, int which) {
        Dialog.connectionFailed(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("連線失敗", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Wi-Fi"));
        return dialog.getButton(which);
    }

    /**
     * The dialog passes a button click to its listener through the main looper's queue, so the
     * looper is idled before the click's effects are checked.
     */
    private static void click(Button button) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsOpensWirelessSettingsAndOnlySplashScreenCloses() {
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        Button settings = show(other, DialogInterface.BUTTON_POSITIVE);
        assertEquals("設定", settings.getText().toString());
        click(settings);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(other).getNextStartedActivity().getAction());
        assertFalse(other.isFinishing());

        Button cancel = show(other, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("取消", cancel.getText().toString());
        click(cancel);
        assertFalse(other.isFinishing());

        // The same cancel button that left the plain activity open must finish this one.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        click(show(splash, DialogInterface.BUTTON_NEGATIVE));
        assertTrue(splash.isFinishing());
    }
}
