/*
 * Each test builds an activity under Robolectric from an intent, and print then writes its title
 * and its rows to standard output. print waits until the loading layout is gone. It then prints
 * either the no-record text or one line per loaded record, and texts builds each line from the
 * row's non-empty TextViews.
 */
package hk.obvotix.newpower;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of running the app (see the README): starts a screen as Android would, waits
 * for its feed and prints what each list row shows. Not run by mvn test.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launcher() throws Exception {
        // An ACTION_MAIN intent in the launcher category is the intent MainActivity would get from
        // the home screen.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        print(Robolectric.buildActivity(MainActivity.class, intent).setup().get());
    }

    /**
     * PropList with the search extras given as system properties, as a search screen starts it.
     */
    @Test
    public void search() throws Exception {
        Bundle extras = new Bundle();
        // Only properties that are set become extras, so an unset one is missing from the intent
        // rather than present and empty.
        for (String name : new String[] {"district", "usage", "building"}) {
            if (System.getProperty(name) != null) {
                extras.putString(name, System.getProperty(name));
            }
        }
        // These go in as ints, so for example -Dlstype=1 -Darea=2 makes getInt return 1 and 2.
        for (String name : new String[] {"lstype", "area", "saleable", "price", "rent"}) {
            if (System.getProperty(name) != null) {
                extras.putInt(name, Integer.getInteger(name));
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PropList.class).putExtras(extras);
        print(Robolectric.buildActivity(PropList.class, intent).setup().get());
    }

    private static void print(Activity activity) throws Exception {
        Feeds.waitFor(() -> activity.findViewById(R.id.layoutLoading).getVisibility() == View.GONE);
        System.out.println("== " + activity.getTitle());
        ListView list = activity.findViewById(R.id.listView);
        // A list that is not shown means the screen showed its no-record text instead, and that
        // text is printed in its place.
        if (!list.isShown()) {
            System.out.println(((TextView) activity.findViewById(R.id.layoutNoRecord)).getText());
            return;
        }
        // Using the wrapped count leaves out the endless adapter's pending row, so printing never
        // starts a fetch of the next page.
        int rows = ((EndlessAdapter) list.getAdapter()).getWrappedAdapter().getCount();
        for (int i = 0; i < rows; i++) {
            StringBuilder line = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), line);
            System.out.println(line);
        }
    }

    /**
     * Walks the row depth first and joins the text of each non-empty TextView with " | " in layout
     * order, so a name view followed by an address view prints as "name | address".
     */
    private static void texts(View view, StringBuilder line) {
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            line.append(line.length() > 0 ? " | " : "").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), line);
            }
        }
    }
}
