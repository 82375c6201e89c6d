/*
 * WebViewClient subclass that traces WebView callbacks: almost every override logs the event
 * through logger, or DLog for request-level calls, then hands it to the superclass so default
 * handling stays as it is. The exception is shouldOverrideUrlLoading, which loads the requested
 * URL itself in the same WebView. Subclasses can override any of these since the class is open.
 */
package service.m8

import android.net.http.SslError
import android.os.Message
import android.view.KeyEvent
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import service.m8.kit.DLog

open class SMWebEngineDelegate : WebViewClient() {
    open class CompanionClass

    /**
     * An empty companion built on an open CompanionClass, so members can be added to it through
     * extension functions.
     */
    companion object : CompanionClass()

    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
        logger.log("application")
        super.doUpdateVisitedHistory(view, url, isReload)
    }

    override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) {
        logger.log("onFormResubmission")
        super.onFormResubmission(view, dontResend, resend)
    }

    override fun onLoadResource(view: WebView, url: String) {
        logger.log("onLoadResource: $url")
        super.onLoadResource(view, url)
    }

    override fun onPageCommitVisible(view: WebView, url: String) {
        logger.log("onPageCommitVisible: $url")
        super.onPageCommitVisible(view, url)
    }

    override fun onPageFinished(view: WebView, url: String) {
        logger.log("onPageFinished: $url")
        super.onPageFinished(view, url)
    }

    /**
     * The superclass default cancels the certificate request, so no client certificate is ever
     * sent from here.
     */
    override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) {
        logger.log("onReceivedClientCertRequest: $request")
        super.onReceivedClientCertRequest(view, request)
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        logger.log("onReceivedError: $error")
        super.onReceivedError(view, request, error)
    }

    /**
     * The superclass default cancels the auth request, so pages needing HTTP authentication fail
     * unless a subclass answers the handler.
     */
    override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) {
        logger.log("onReceivedHttpAuthRequest: $handler $host $realm")
        super.onReceivedHttpAuthRequest(view, handler, host, realm)
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {
        logger.log("onReceivedHttpError: $request $errorResponse")
        super.onReceivedHttpError(view, request, errorResponse)
    }

    /**
     * The superclass default cancels the load on an SSL error, so the page is not shown.
     */
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        logger.log("onReceivedSslError: $error")
        super.onReceivedSslError(view, handler, error)
    }

    /**
     * The superclass result is returned unchanged; false by default means the app does not claim
     * to have handled the crash.
     */
    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
        logger.log("onRenderProcessGone: $detail")
        return super.onRenderProcessGone(view, detail)
    }

    override fun onSafeBrowsingHit(view: WebView, request: WebResourceRequest, threatType: Int, callback: SafeBrowsingResponse) {
        logger.log("onSafeBrowsingHit: $request")
        super.onSafeBrowsingHit(view, request, threatType, callback)
    }

    override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
        logger.log("onScaleChanged: $oldScale $newScale")
        super.onScaleChanged(view, oldScale, newScale)
    }

    override fun onUnhandledKeyEvent(view: WebView, event: KeyEvent) {
        logger.log("onUnhandledKeyEvent: $event")
        super.onUnhandledKeyEvent(view, event)
    }

    /**
     * Returning the superclass result, null by default, lets WebView fetch the resource over the
     * network as normal.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        DLog("shouldInterceptRequest: ${request.url}")
        return super.shouldInterceptRequest(view, request)
    }

    /**
     * The superclass returns false by default, so the WebView still handles the key itself.
     */
    override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent): Boolean {
        logger.log("shouldOverrideKeyEvent: $event")
        return super.shouldOverrideKeyEvent(view, event)
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        DLog("shouldOverrideUrlLoading 123111: ${request.url}")
        // Keeps navigation inside this web view
        var u = ""
        // The request's Uri is turned into its string form for loadUrl.
        request.url?.let { url -> u = url.toString() }
        view.loadUrl(u)
        // True tells WebView the load has been issued here, so it does not load the URL again.
        return true
    }

}
