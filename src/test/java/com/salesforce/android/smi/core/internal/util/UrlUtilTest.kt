/*
 * Checks that UrlUtil finds a templated URL's double-brace placeholders, mapping each name to an
 * empty string, and that constructUrl puts the given values in their place and appends the query
 * parameters.
 */
package com.salesforce.android.smi.core.internal.util

import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UrlUtilTest {
    @Test
    fun aTemplatedUrlYieldsItsPlaceholdersAndFillsThem() {
        val url = "https://example.com/v1/{{id}}/m/{{name}}"
        val parameters = UrlUtil.mapToPathParameters(url)

        assertEquals(mapOf("id" to "", "name" to ""), parameters)
        assertEquals(
            URL("https://example.com/v1/42/m/ann?q=1"),
            UrlUtil.constructUrl(URL(url), mapOf("id" to "42", "name" to "ann"), mapOf("q" to "1")),
        )
    }
}
