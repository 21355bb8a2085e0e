/*
 * Checks that InternalCoreClientFactory.create hands back the same client for a configuration
 * equal to the one it holds, and builds a new client when any field differs, here only the
 * developer name.
 */
package com.salesforce.android.smi.core.internal

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.salesforce.android.smi.core.CoreConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InternalCoreClientFactoryTest {
    @Test
    fun theClientIsKeptForAnEqualConfigurationAndReplacedForAnother() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        val client = InternalCoreClientFactory.create(context, CoreConfiguration("http://127.0.0.1:8080/", "org", "dev", false))

        assertSame(client, InternalCoreClientFactory.create(context, CoreConfiguration("http://127.0.0.1:8080/", "org", "dev", false)))
        val replaced = InternalCoreClientFactory.create(context, CoreConfiguration("http://127.0.0.1:8080/", "org", "other", false))
        assertNotSame(client, replaced)
        assertEquals("other", replaced.configuration.developerName)
        // Because the factory keeps its client across calls, it is destroyed here so no client is
        // left over for later tests.
        InternalCoreClientFactory.destroy(context)
    }
}
