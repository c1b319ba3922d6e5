/*
 * Checks the launcher's branch list and BranchDetail against the stub feeds that the Feeds rule
 * serves for each test. It covers each row's fields, a photo loaded off the main thread, the
 * placeholder on a recycled row, the extras a tap hands to BranchDetail, and the dialog and
 * no-record view shown when the feed cannot be reached.
 */
package hk.obvotix.newpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BranchListTest {
    @Rule
    public final Feeds feeds = new Feeds();

    /**
     * Returns only once the loading layout is gone, so the first feed fetch has finished, whether
     * it brought rows or failed.
     */
    private static Activity launch() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Feeds.waitFor(() -> activity.findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
        return activity;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherShowsOneRowPerBranch() throws Exception {
        ListView list = launch().findViewById(R.id.listView);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The wrapped adapter counts only branches, because the list's own adapter may add a
        // pending row after them.
        assertEquals(3, ((EndlessAdapter) list.getAdapter()).getWrappedAdapter().getCount());

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("將軍澳分行", text(first, R.id.textName));
        assertEquals("將軍澳唐德街9號地舖", text(first, R.id.textTel));
        assertEquals("傳真 : 2701 1112", text(first, R.id.textFax));
        ImageView photo = first.findViewById(R.id.imagePhoto);
        // The photo comes from a background fetch, so the looper runs until the view holds a
        // drawable; 80 is the width of the stub feed's image.
        Feeds.waitFor(() -> photo.getDrawable() != null);
        assertEquals(80, photo.getDrawable().getIntrinsicWidth());

        // Passing the first row back as convertView checks that the reused row keeps none of the
        // first branch's fax or photo; the placeholder must be there at once, with no wait.
        View second = list.getAdapter().getView(1, first, list);
        assertEquals("", text(second, R.id.textFax));
        ImageView placeholder = second.findViewById(R.id.imagePhoto);
        assertEquals(R.drawable.placeholder, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tappingRowOpensBranchDetail() throws Exception {
        Activity activity = launch();
        ListView list = activity.findViewById(R.id.listView);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BranchDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals("B02", intent.getStringExtra("ref"));
        assertEquals("22.3119", intent.getStringExtra("lat"));
        assertEquals("114.2244", intent.getStringExtra("lng"));

        Activity detail = Robolectric.buildActivity(BranchDetail.class, intent).setup().get();
        assertEquals("觀塘分行", detail.getTitle().toString());
        String shown = ((TextView) detail.findViewById(R.id.textDetail)).getText().toString();
        assertTrue(shown, shown.contains("觀塘開源道55號地舖") && shown.contains("2345 2222")
                && shown.contains("kt@example.com") && shown.contains("22.3119, 114.2244"));
    }

    @Test
    public void unreachableFeedShowsDialogAndNoRecord() throws Exception {
        // This is set after the rule has pointed the app at its own server, so the fetch goes to
        // port 1 on the local host instead; the rule sets the property afresh before the next
        // test.
        System.setProperty("newpower.server", "http://127.0.0.1:1");
        Activity activity = launch();
        assertEquals("連線失敗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoRecord).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.listView).getVisibility());
    }
}
