/*
 * Shows one web page in a WebView. The URL comes from the EXTRA_URL extra that DesignActivity
 * copied into the arguments.
 */
package com.elsanor.mobifitnessdemo.ui.fragment

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.elsanor.mobifitnessdemo.R
import com.elsanor.mobifitnessdemo.ui.common.DesignFragment
import com.elsanor.mobifitnessdemo.ui.common.EXTRA_URL

class WebFragment : DesignFragment() {

    override val componentName: String = "web"

    override fun getCanvasLayoutId(variant: String): Int = R.layout.component_web

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Loaded each time the view is created, so a recreated view loads the page again.
        view.findViewById<WebView>(R.id.webView).loadUrl(arguments.getString(EXTRA_URL).orEmpty())
    }
}
