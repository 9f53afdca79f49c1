/*
 * Checks that a LoopViewPager2Adapter over three items exposes five positions, with the last item
 * copied in front and the first copied at the end. It also checks that a click reports the item
 * shown at the clicked position. The RecyclerView is measured and laid out by hand because no
 * window does it here.
 */
package com.zenrimex.cyvabex.view.loopviewpager2;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoopViewPager2AdapterTest {

    @Test
    public void loopingPagesShowTheLastItemFirstAndTheFirstItemLastAndClicksReachTheItem() {
        Application context = RuntimeEnvironment.getApplication();
        // convert puts the item into the stock layout's text1, which is what the checks read back.
        LoopViewPager2Adapter<String, BaseViewHolder> adapter = new LoopViewPager2Adapter<String, BaseViewHolder>(
                android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a", "b", "c"))) {
            @Override
            protected void convert(BaseViewHolder helper, String item) {
                helper.setText(android.R.id.text1, item);
            }
        };
        List<String> clicked = new ArrayList<>();
        // The item is looked up with getItem(position), so the expected clicks hold only if
        // getItem maps a looping position to its real item.
        adapter.setOnItemClickListener((a, view, position) -> clicked.add((String) a.getItem(position)));

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter.bindToRecyclerView(recyclerView);
        // An exact height of 4000 px leaves room for all five rows, so each one has a bound view
        // holder for getViewByPosition and findViewHolderForLayoutPosition to find.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 4000);

        // three pages plus a copy of the last before the first and of the first after the last
        assertEquals(5, adapter.getItemCount());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            shown.add(((TextView) adapter.getViewByPosition(recyclerView, i, android.R.id.text1)).getText().toString());
        }
        assertEquals(Arrays.asList("c", "a", "b", "c", "a"), shown);

        // Position 0 is the copy of the last item and gives c; position 2 is the second real item
        // and gives b.
        recyclerView.findViewHolderForLayoutPosition(0).itemView.performClick();
        recyclerView.findViewHolderForLayoutPosition(2).itemView.performClick();
        assertEquals(Arrays.asList("c", "b"), clicked);
    }
}
