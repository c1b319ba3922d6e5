/*
 * Checks that HostListGridView, measured with an unspecified height as a ScrollView would measure
 * it, reports the full height of all its rows.
 */
package hk.obvotix.newpower;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostListGridViewTest {
    @Test
    public void wrapContentMeasuresAllRows() {
        HostListGridView grid = new HostListGridView(RuntimeEnvironment.getApplication());
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        grid.setNumColumns(2);
        // Ten cells, each fixed at 50 pixels high, laid out in two columns.
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 10;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View cell = new View(parent.getContext());
                cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 50));
                return cell;
            }
        });

        // As inside a ScrollView, which leaves the height unspecified.
        grid.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // 10 cells over 2 columns make 5 rows, and 5 * 50 gives 250 pixels, since no padding or
        // vertical spacing is set.
        assertEquals(5 * 50, grid.getMeasuredHeight());
    }
}
