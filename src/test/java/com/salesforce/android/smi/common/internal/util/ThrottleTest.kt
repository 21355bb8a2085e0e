package com.salesforce.android.smi.common.internal.util

import com.salesforce.android.smi.common.api.Result
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Runs under Robolectric although no Android call is made: a cancelled coroutine makes
 * kotlinx.coroutines look up android.os.Build, and on the plain class path that breaks the
 * Robolectric tests that run later in the same JVM.
 */
@RunWith(RobolectricTestRunner::class)
class ThrottleTest {
    @Test
    fun firstAnswersACallWithinTheIntervalWithAnError() = runBlocking {
        val throttle = Throttle.first<Int, Int>(60_000) { Result.Success(it) }
        assertEquals(Result.Success(1), throttle.async(1))
        assertTrue(throttle.async(2) is Result.Error)
    }

    @Test
    fun debounceRunsOnlyTheLastOfCloseCalls() = runBlocking {
        val ran = mutableListOf<Int>()
        val throttle = Throttle.debounce<Int, Unit>(interval = 100) { ran += it; Result.Success(Unit) }
        throttle.launch(this, 1)
        throttle.launch(this, 2).join()
        assertEquals(listOf(2), ran)
    }
}
