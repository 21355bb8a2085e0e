package com.salesforce.android.smi.network.data.domain.webview

import java.net.URL

/**
 * Interface representing a webview:
 * 1.) URL.
 * 2.) Format for path params: {key} and query parameters key=value
 * 3.) Title to be displayed in the webview's top bar.
 * 3.) Isformatted to indicate if all path parameters have been set and the url is ready to be loaded in a webview client.
 */
internal interface TemplatedWebView {
    val url: URL
    val title: String
    val pathParams: Map<String, String>
    val queryParams: Map<String, String>
    /**
     * Hold a URL ready to load only once isUrlFormatted is true, meaning every {key} path
     * placeholder has been given a value.
     */
    var formattedUrl: URL
    var isUrlFormatted: Boolean

    /**
     * Fills the {key} placeholder in url; query values are added as key=value pairs.
     */
    fun setPathParameterValue(key: String, value:String)
    fun setQueryParameterValue(key:String, value:String)
}
