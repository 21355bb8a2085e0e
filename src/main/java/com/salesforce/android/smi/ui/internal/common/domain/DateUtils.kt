package com.salesforce.android.smi.ui.internal.common.domain

import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.abs
import android.text.format.DateUtils as AndroidDateUtils

/**
 * Dates of the feed, in the device's time zone and locale. Timestamps are epoch milliseconds.
 */
internal object DateUtils {
    private const val MILLIS_PER_SECOND = 1000L
    private const val SECONDS_PER_MINUTE = 60

    fun isDifferentCalendarDay(first: Long, second: Long): Boolean {
        val firstDay = calendarOf(first)
        val secondDay = calendarOf(second)
        return firstDay.get(Calendar.YEAR) != secondDay.get(Calendar.YEAR) ||
            firstDay.get(Calendar.DAY_OF_YEAR) != secondDay.get(Calendar.DAY_OF_YEAR)
    }

    fun isToday(timestamp: Long): Boolean = !isDifferentCalendarDay(timestamp, System.currentTimeMillis())

    /** Whole seconds between the two, whichever comes first. */
    fun differenceInSeconds(first: Long, second: Long): Long = abs(first - second) / MILLIS_PER_SECOND

    /** The time of day, for example "3:07 PM". */
    fun timestampToTimeFormat(timestamp: Long): String =
        DateFormat.getTimeInstance(DateFormat.SHORT, LocaleUtil.currentLocale).format(Date(timestamp))

    /** The day relative to today followed by the time, for example "Yesterday 3:07 PM". */
    fun timestampToRelativeDateFormat(timestamp: Long): String {
        val day = AndroidDateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), AndroidDateUtils.DAY_IN_MILLIS)
        return "$day ${timestampToTimeFormat(timestamp)}"
    }

    /** Started minutes count as whole ones, so 61 seconds are 2 minutes. */
    fun secondsToMinutes(seconds: Int): Int = (seconds + SECONDS_PER_MINUTE - 1) / SECONDS_PER_MINUTE

    private fun calendarOf(timestamp: Long): Calendar = Calendar.getInstance().apply { timeInMillis = timestamp }
}
