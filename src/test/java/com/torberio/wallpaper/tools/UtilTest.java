/*
 * Pins Util's date helpers to fixed dates, so any change in how they parse or format strings fails
 * here.
 */
package com.torberio.wallpaper.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    /** The daily list, topic list and image screen show "yyyy-MM-dd" dates through these parts. */
    @Test
    public void datePartsAndWeekdayOfAListDate() {
        // 15 and 18 March 2018 fall on a Thursday and a Sunday, so both a weekday and the week's
        // end are covered.
        assertEquals("星期四", Util.getWeek("2018-03-15"));
        assertEquals("星期日", Util.getWeek("2018-03-18"));
        // The second argument picks the part: 1 the year, 2 the month without a leading zero, 3
        // the day with its zero kept (05), and 0 the month and day together.
        assertEquals("2018", Util.getData("2018-03-15", 1));
        assertEquals("3月", Util.getData("2018-03-15", 2));
        assertEquals("05", Util.getData("2018-03-05", 3));
        assertEquals("3月15日", Util.getData("2018-03-15", 0));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), Util.getTime());
    }

    @Test
    public void postTimeIsShortenedAndOtherTextKept() {
        // A full timestamp loses its year and seconds, while text that is not a timestamp comes
        // back unchanged.
        assertEquals("03-15 08:05", Util.getShortTime("2018-03-15 08:05:09"));
        assertEquals("刚刚", Util.getShortTime("刚刚"));
    }
}
