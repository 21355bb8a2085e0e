/*
 * Fills {{name}} placeholders in a URL's path from a map and appends query parameters, and pulls
 * placeholder names out of a templated URL as keys with empty values, ready to be filled.
 */
package com.salesforce.android.smi.core.internal.util

import android.net.Uri
import java.net.URL
import java.util.regex.Pattern

internal object UrlUtil {
    private const val TEMPLATED_URL_REGEX = """\{\{(.*?)\}\}"""
    private const val TEMPLATED_URL_DELIMITER_START = "{{"
    private const val TEMPLATED_URL_DELIMITER_END = "}}"

    fun constructUrl(url: URL?, pathParameters: Map<String, String>, queryParameters: Map<String, String>): URL? {
        return url?.let { url ->
            val inputURLPath = pathParameters.entries.fold(url.path) { pathString, entry ->
                pathString.replace("$TEMPLATED_URL_DELIMITER_START${entry.key}$TEMPLATED_URL_DELIMITER_END", entry.value)
            }
            val uriBuilder = UrlFactory.parse(url.toString())?.buildUpon()
            uriBuilder?.path(inputURLPath)
            // Parameters are appended, so any query already in the original URL stays.
            queryParameters.forEach { entry -> uriBuilder?.appendQueryParameter(entry.key, entry.value) }
            UrlFactory.create(uriBuilder?.build().toString())
        }
    }

    fun mapToPathParameters(url: String): Map<String, String> {
        return buildMap {
            val matcher = Pattern.compile(TEMPLATED_URL_REGEX).matcher(url)
            while (matcher.find()) {
                // Group 1 is the lazily matched text between the braces, so "a/{{id}}/{{x}}" gives
                // keys id and x; a repeated name yields one key.
                put(matcher.group(1) ?: continue, "")
            }
        }
    }
}
