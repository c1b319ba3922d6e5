/*
 * Checks PropList against the stub feeds. It covers how search extras turn into the feed query,
 * how amounts show in rows, and that the endless list appends pages. It also checks that switching
 * between sale and lease reloads from the first record and discards a page that lands late, and
 * how bad feed data shows. Each test opens the screen with an intent carrying its extras and waits
 * until the loading layout is gone before checking rows.
 */
package hk.obvotix.newpower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PropListTest {
    @Rule
    public final Feeds feeds = new Feeds();

    /**
     * Takes the screen through its full start-up with these extras and returns only after the
     * first page has loaded, so callers can read rows straight away.
     */
    private static PropList open(Bundle extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PropList.class).putExtras(extras);
        PropList activity = Robolectric.buildActivity(PropList.class, intent).setup().get();
        waitLoaded(activity);
        return activity;
    }

    private static Bundle lstype(int lstype) {
        Bundle extras = new Bundle();
        extras.putInt("lstype", lstype);
        return extras;
    }

    private static void waitLoaded(PropList activity) throws Exception {
        Feeds.waitFor(() -> activity.findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
    }

    private static ListView list(PropList activity) {
        return activity.findViewById(R.id.listView);
    }

    /**
     * Counts loaded records only; the list's own adapter counts one more while a pending row is
     * shown.
     */
    private static int rows(PropList activity) {
        return ((EndlessAdapter) list(activity).getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * Builds a fresh row with nothing to recycle, so each check sees that record's values alone.
     */
    private static String text(PropList activity, int position, int id) {
        View row = list(activity).getAdapter().getView(position, null, list(activity));
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Six rows all name the building. Amounts are formatted: the price in 萬 with thousands
     * separators, a missing gross area as --, the rent with separators, and row 2's price under
     * the label 綠表 rather than 售價.
     */
    @Test
    public void searchShowsMatchingRowsAsFormatted() throws Exception {
        Bundle extras = lstype(0);
        extras.putString("building", "海韻軒");
        extras.putString("district", "TKO");
        extras.putString("usage", "R");
        PropList activity = open(extras);

        assertEquals("搜尋結果", activity.getTitle().toString());
        assertEquals(6, rows(activity));
        for (int i = 0; i < 6; i++) {
            assertTrue(text(activity, i, R.id.textAddress).contains("海韻軒"));
        }
        assertEquals("售價 : $1,234萬", text(activity, 0, R.id.textPrice));
        assertEquals("建築 : 453呎", text(activity, 0, R.id.textGross));
        assertEquals("綠表 : $911萬", text(activity, 2, R.id.textPrice));
        assertEquals("建築 : --", text(activity, 3, R.id.textGross));
        assertEquals("租金 : $33,500", text(activity, 3, R.id.textRent));
        assertEquals("編號 : NP0117", text(activity, 3, R.id.textStockno));
    }

    @Test
    public void searchWithoutResultsShowsNoRecord() throws Exception {
        Bundle extras = lstype(0);
        extras.putString("building", "無此大廈");
        PropList activity = open(extras);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoRecord).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutList).getVisibility());
    }

    /**
     * The first page holds 20 records, so the adapter shows 21 rows, the last being the pending
     * row.
     */
    @Test
    public void endOfFullPageAppendsNextPageThenStops() throws Exception {
        PropList activity = open(lstype(0));
        ListAdapter adapter = list(activity).getAdapter();
        assertEquals(20, rows(activity));
        assertEquals(21, adapter.getCount());

        // Asking for row 20 builds the pending row with only its loading layout visible and starts
        // the next page's fetch; that page brings 6 more records, and 20 + 6 gives 26.
        View pending = adapter.getView(20, null, list(activity));
        assertEquals(View.GONE, pending.findViewById(R.id.layoutListItem).getVisibility());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.layoutLoading).getVisibility());
        Feeds.waitFor(() -> rows(activity) == 26);
        assertEquals("將軍澳海韻軒 1座 22樓 B室", text(activity, 20, R.id.textAddress));
        assertEquals("觀塘明德苑 3座 27樓 C室", text(activity, 25, R.id.textAddress));

        // Once row 26 is asked for, the test waits until the adapter has no pending row left and
        // still holds 26 records, so no further records were added.
        adapter.getView(26, null, list(activity));
        Feeds.waitFor(() -> adapter.getCount() == 26);
        assertEquals(26, rows(activity));
    }

    @Test
    public void saleAndLeaseReloadFromFirstRecord() throws Exception {
        PropList activity = open(lstype(0));
        // the switch comes while the next page is fetched, and that page lands first
        List<Runnable> tasks = new ArrayList<>();
        // While the executor is overridden, AsyncTasks hand their work to tasks instead of running
        // it; here that is the next-page fetch for row 20, then the reload that the sale button
        // starts.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        list(activity).getAdapter().getView(20, null, list(activity));
        activity.findViewById(R.id.btnS).performClick();
        // Restoring the executor before the queued work runs lets any task started later run as
        // usual.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Running the stale fetch and idling delivers its page first; the reload then runs, and
        // the 17 sale rows, none without a price, show that the late page was not added to the new
        // list.
        tasks.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        tasks.get(1).run();
        waitLoaded(activity);
        assertEquals(17, rows(activity));
        assertEquals("售價 : $1,234萬", text(activity, 0, R.id.textPrice));
        for (int i = 0; i < 17; i++) {
            assertNotEquals("售價 : --", text(activity, i, R.id.textPrice));
        }

        // The lease button reloads the same way: all 17 rows carry a rent, and the first record
        // differs from the sale list's first.
        activity.findViewById(R.id.btnL).performClick();
        waitLoaded(activity);
        assertEquals(17, rows(activity));
        assertEquals("觀塘明德苑 3座 3樓 C室", text(activity, 0, R.id.textAddress));
        for (int i = 0; i < 17; i++) {
            assertNotEquals("租金 : --", text(activity, i, R.id.textRent));
        }
    }

    @Test
    public void amountThatIsNoNumberShowsAsMissing() throws Exception {
        // Replaces the stub's data for the search path with a two-record page built to hold
        // amounts that are not numbers.
        feeds.answer("/agent/rss/property_search.php", "<rss><result><address>甲</address><price>面議</price>"
                + "<rent>n/a</rent></result><result><address>乙</address><price>500</price></result></rss>");
        // A price or rent that is not a number shows as --, while the rest of the row and the next
        // record still show; recordStart reads 2 after this two-record page.
        PropList activity = open(lstype(0));
        assertEquals(2, rows(activity));
        assertEquals("售價 : --", text(activity, 0, R.id.textPrice));
        assertEquals("租金 : --", text(activity, 0, R.id.textRent));
        assertEquals("乙", text(activity, 1, R.id.textAddress));
        assertEquals("售價 : $500萬", text(activity, 1, R.id.textPrice));
        assertEquals(2, activity.recordStart);
    }

    /**
     * An empty gross tag, unlike a non-numeric amount, makes the whole page fail: the
     * connection-failure dialog shows and no rows are listed, not even the record that has an
     * address.
     */
    @Test
    public void emptyTagFailsTheWholePage() throws Exception {
        feeds.answer("/agent/rss/property_search.php",
                "<rss><result><address>甲</address><gross></gross></result><result><address>乙</address></result></rss>");
        PropList activity = open(lstype(0));
        assertEquals("連線失敗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNoRecord).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutList).getVisibility());
    }

    @Test
    public void tappingRowOpensPropDetail() throws Exception {
        PropList activity = open(lstype(0));
        ListView list = list(activity);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PropDetail.class.getName(), intent.getComponent().getClassName());
        assertEquals("P002", intent.getStringExtra("ref"));
        assertEquals("明德苑", intent.getStringExtra("cestate"));

        PropDetail detail = Robolectric.buildActivity(PropDetail.class, intent).setup().get();
        assertEquals("明德苑", detail.getTitle().toString());
        assertTrue(((TextView) detail.findViewById(R.id.textDetail)).getText().toString().contains("P002"));
    }

    @Test
    public void queryStringCodes() throws Exception {
        // queryString is private, so reflection reads it after open has built the screen from the
        // extras.
        Field queryString = PropList.class.getDeclaredField("queryString");
        queryString.setAccessible(true);

        // The expected string follows the extras in order. District and usage appear as given.
        // Area 2 becomes area1=500&area2=600 and saleable 6 becomes saleable1=1500 alone. Price 6
        // becomes price1=15 and rent 1 becomes rent1=1&rent2=5000. A second price1=0.001 follows,
        // then the building URL-encoded as UTF-8 with its space as +.
        Bundle all = lstype(1);
        all.putString("district", "KT");
        all.putString("usage", "R");
        all.putInt("area", 2);
        all.putInt("saleable", 6);
        all.putInt("price", 6);
        all.putInt("rent", 1);
        all.putString("building", "海韻 軒");
        assertEquals("&district=KT&usage=R&area1=500&area2=600&saleable1=1500&price1=15&rent1=1&rent2=5000"
                + "&price1=0.001&bldg=%E6%B5%B7%E9%9F%BB+%E8%BB%92", queryString.get(open(all)));

        // lstype 2 with area 7 yields only rent1=1, so area 7 adds no parameter.
        Bundle unknown = lstype(2);
        unknown.putInt("area", 7);
        assertEquals("&rent1=1", queryString.get(open(unknown)));

        // With no extras at all, the query string is empty.
        assertEquals("", queryString.get(open(new Bundle())));
    }
}
