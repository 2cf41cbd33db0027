/*
 * Checks the rectangles PlanSportProgressView draws for given groups of segment states. paint
 * builds one group per int array and wraps each state in a segment of value 10. It lays the view
 * out at the given width and a height of 10, then records every drawRect call made by onDraw as a
 * start-end span with a colour letter.
 */
package com.eldevik.process1sport.page02plansport;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.eldevik.syncmodel.MyApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlanSportProgressViewTest {

    /** The rectangles the bar paints, as "left-right colour": d done, p pending, w gap. */
    private static List<String> paint(int width, int[]... actions) {
        ArrayList<ArrayList<PlanSportProgressSegment>> groups = new ArrayList<>();
        for (int[] states : actions) {
            ArrayList<PlanSportProgressSegment> segments = new ArrayList<>();
            for (int state : states) {
                // Every segment gets the same value, so in the cases below the segments come out
                // equal in width, each 100 wide.
                segments.add(new PlanSportProgressSegment(10, state));
            }
            groups.add(segments);
        }
        PlanSportProgressView view = new PlanSportProgressView(MyApp.get(), null);
        view.setData(new PlanSportProgressModel(groups), 0, 0, 0);
        view.layout(0, 0, width, 10);
        final List<String> rects = new ArrayList<>();
        // Only drawRect(RectF, Paint) is overridden, so any other drawing call leaves no trace in
        // the list.
        view.onDraw(new Canvas() {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                int color = paint.getColor();
                // Any colour other than opaque white and 0xFF00C777 is recorded as p.
                rects.add((int) rect.left + "-" + (int) rect.right + " " + (color == 0xFFFFFFFF ? "w" : color == 0xFF00C777 ? "d" : "p"));
            }
        });
        return rects;
    }

    @Test
    public void eachGroupShowsItsOwnStateAndActionsAreSeparatedByAGap() {
        // A single group at width 300 gives three 100-wide segments and no white gap.
        assertEquals(Arrays.asList("0-100 d", "100-200 p", "200-300 p"), paint(300, new int[]{1, 0, 0}));
        // With width 302 and three segments, each segment is 100 wide and each of the two groups
        // is followed by a 2-wide white gap. This includes the last group, whose gap runs from 302
        // to 304.
        assertEquals(Arrays.asList("0-100 d", "100-102 w", "102-202 p", "202-302 p", "302-304 w"),
                paint(302, new int[]{1}, new int[]{0, 0}));
        // Each segment is coloured by its own state, so the group split moves the gap without
        // changing colours.
        assertEquals(Arrays.asList("0-100 d", "100-200 d", "200-202 w", "202-302 p", "302-304 w"),
                paint(302, new int[]{1, 1}, new int[]{0}));
    }
}
