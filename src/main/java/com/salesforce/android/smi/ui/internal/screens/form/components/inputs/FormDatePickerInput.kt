/*
 * Renders a form date or date-time field with Material 3 pickers. FormDatePickerInput parses the
 * input's stored value, start, minimum and maximum strings with the input's own pattern and turns
 * them into epoch millis. FormDatePicker limits the selectable days to that range and merges the
 * picked day with the time picker's hour and minute in UTC. It then writes the formatted result
 * back to input.value on every recomposition. All parsing and formatting go through dateFormatter,
 * which uses UTC and the current locale and yields null on any exception.
 */
package com.salesforce.android.smi.ui.internal.screens.form.components.inputs

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DisplayMode
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.Input.DatePickerInput
import com.salesforce.android.smi.network.data.domain.conversationEntry.entryPayload.message.component.form.input.Input.ValidationError
import com.salesforce.android.smi.ui.internal.common.domain.LocaleUtil
import com.salesforce.android.smi.ui.internal.screens.form.util.mapToString
import com.salesforce.android.smi.ui.internal.theme.branding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FormDatePickerInput(dateInput: DatePickerInput, validationError: ValidationError?) {
    // Fall back to the start date when there is no value or it can't be parsed
    val startDate = dateInput.value?.toDate(dateInput.dateOrTimeFormat)
        ?: dateInput.startDate.toDate(dateInput.dateOrTimeFormat)

    // A missing or unparseable bound becomes null, which leaves that side of the range open in
    // isSelectableDate.
    val minDate = dateInput.minimumDate.toDate(dateInput.dateOrTimeFormat)?.time
    val maxDate = dateInput.maximumDate.toDate(dateInput.dateOrTimeFormat)?.time

    FormDatePicker(
        input = dateInput,
        startTime = startDate?.time,
        minimumDateTime = minDate,
        maximumDateTime = maxDate,
        validationError = validationError
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FormDatePicker(
    input: DatePickerInput,
    startTime: Long?,
    minimumDateTime: Long?,
    maximumDateTime: Long?,
    validationError: ValidationError?
) {
    val datePickerState = rememberDatePickerState(
        initialSelectedDateMillis = startTime,
        initialDisplayMode = DisplayMode.Picker,
        selectableDates = object : SelectableDates {
            // Both bounds are inclusive and compared as raw millis, so a minimum parsed with a
            // time of day after midnight excludes its own day.
            override fun isSelectableDate(utcTimeMillis: Long): Boolean =
                (minimumDateTime == null || utcTimeMillis >= minimumDateTime) &&
                    (maximumDateTime == null || utcTimeMillis <= maximumDateTime)
        },
    )
    val timePickerState = rememberTimePickerState()

    // Stays null until a day is selected, and input.value then becomes null as well.
    val formattedDate = datePickerState.selectedDateMillis?.let {
        val calendar = Calendar.getInstance().apply {
            timeZone = TimeZone.getTimeZone("UTC")
            // Example: the millis for 5 March at 00:00 UTC, with hour 14 and minute 30, give 5
            // March 14:30 UTC. For date-only inputs the time picker is never shown, so its initial
            // hour and minute are used.
            timeInMillis = it
            set(Calendar.HOUR_OF_DAY, timePickerState.hour)
            set(Calendar.MINUTE, timePickerState.minute)
        }
        calendar.time.toFormattedString(input.dateOrTimeFormat)
    }

    // Assigned on every recomposition, so input.value always mirrors the picker state rather than
    // what the caller stored.
    input.value = formattedDate

    val calendarColors = DatePickerDefaults.colors(
        titleContentColor = MaterialTheme.branding.form.formDatePickerIcon,
    )

    DatePicker(
        state = datePickerState,
        title = null,
        headline = null,
        showModeToggle = false,
        colors = calendarColors,
    )

    // The time picker is shown only for date-time inputs.
    if (input.isDateTimeValue) {
        TimePicker(state = timePickerState)
    }

    // Show validation error message if available
    val validationMessage = validationError?.mapToString(LocalContext.current)
    if (validationMessage != null) {
        Text(
            text = validationMessage,
            color = MaterialTheme.colorScheme.error,
        )
    }
}

/**
 * A null receiver and a parse failure both give null.
 */
private fun String?.toDate(format: String): Date? = this?.let { str ->
    dateFormatter(format) {
        it.parse(str)
    }
}

private fun Date?.toFormattedString(format: String): String? = this?.let { date ->
    dateFormatter(format) {
        it.format(date)
    }
}

/**
 * Util function to set up a SimpleDateFormat with the provided [format]
 * and [block] wrapped in a try/catch block so null is returned on failures.
 */
private fun <T> dateFormatter(
    format: String,
    block: (SimpleDateFormat) -> T
): T? {
    // The catch is empty, so bad patterns and unparseable text alike reach callers only as null.
    var result: T? = null
    try {
        val formatter = SimpleDateFormat(format, LocaleUtil.currentLocale).apply {
            // UTC here matches the UTC calendar in FormDatePicker and the picker's UTC day millis,
            // so parsing and formatting don't shift days across the local offset.
            timeZone = TimeZone.getTimeZone("UTC")
        }
        result = block(formatter)
    } catch (e: Exception) {
    }

    return result
}
