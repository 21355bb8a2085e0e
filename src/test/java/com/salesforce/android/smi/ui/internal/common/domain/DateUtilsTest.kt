/*
 * Checks DateUtils' calendar-day comparison, differences in seconds and conversion to minutes, on
 * times built in the default time zone. Differences are taken as absolute values, and partial
 * minutes round up.
 */
package com.salesforce.android.smi.ui.internal.common.domain

import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DateUtilsTest {
    /**
     * Builds a timestamp on the given March 2024 day and hour, with minutes, seconds and
     * milliseconds zeroed so that differences come out in whole hours.
     */
    private fun at(day: Int, hour: Int): Long = Calendar.getInstance().apply { set(2024, Calendar.MARCH, day, hour, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis

    @Test
    fun daysDifferencesAndMinutesFollowTheFeedRules() {
        assertTrue(DateUtils.isDifferentCalendarDay(at(1, 23), at(2, 1)))
        assertFalse(DateUtils.isDifferentCalendarDay(at(2, 1), at(2, 23)))
        // The feed compares neighbours in either order.
        assertEquals(7200L, DateUtils.differenceInSeconds(at(1, 23), at(2, 1)))
        assertEquals(7200L, DateUtils.differenceInSeconds(at(2, 1), at(1, 23)))
        assertEquals(1, DateUtils.secondsToMinutes(60))
        // 61 seconds is one second past a minute and rounds up to 2.
        assertEquals(2, DateUtils.secondsToMinutes(61))
    }
}
