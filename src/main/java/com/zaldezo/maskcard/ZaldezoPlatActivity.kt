package com.zaldezo.maskcard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.DownloadListener
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.web.BaseWebViewClient
import app.web.WebDownloadListener
import app.web.WebSetup
import app.web.WebUtils
import app.widget.ChromeHelper
import app.base.BaseActivity
import app.util.Logger
import app.databinding.PlatBinding

class ZaldezoPlatActivity : BaseActivity<PlatBinding>() {
  private var activity: Activity? = null
  private var targetUrl: String? = ""

  var chromeHelper: ChromeHelper? = null

  private var customView: View? = null

  private var customViewCallback: WebChromeClient.CustomViewCallback? = null

  override fun inflateBinding(): PlatBinding {
    return PlatBinding.inflate(layoutInflater)
  }

  /** Check if a string contains a substring. */
  private fun containsFia(text: String): Boolean {
    return text.indexOf("fia") != -1 // Simple substring search.
  }

  @Deprecated("Deprecated in Java")
  override fun onBackPressed() {
    Logger.info("PlatWebActivity onBackPressed")
    // 先通知子View处理返回事件
    if (goBackInChildView()) {
      return
    }
    if (binding.webView.canGoBack()) {
      Logger.info("PlatWebActivity onBackPressed goBack")
      binding.webView.goBack()
    } else {
      super.onBackPressed()
    }
  }

  fun goBackWeb() {
    binding.webView.goBack()
  }

  fun reloadWeb() {
    binding.webView.reload()
  }

  fun canGoBack(): Boolean {
    return binding.webView.canGoBack()
  }

  private fun closeActivity() {
    activity?.takeUnless { it.isFinishing }?.finish()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    chromeHelper?.handleActivityResult(requestCode, resultCode, data)
  }

  private fun getAutoRotateSetting(): Int {
    var accelerometerRotation = 0
    try {
      accelerometerRotation =
        Settings.System.getInt(activity!!.contentResolver, Settings.System.ACCELEROMETER_ROTATION)
    } catch (e: Settings.SettingNotFoundException) {
      e.printStackTrace()
    }
    return accelerometerRotation
  }

  /*
   * 返回内嵌网页视图（卫星内嵌webview）
   */
  private fun goBackInChildView(): Boolean {
    chromeHelper?.let {
      it.getWebView()?.let { childView ->
        if (childView.canGoBack()) {
          // 把子View退回上一个网页
          Logger.info("PlatWebActivity onBackPressed childView goBack")
          childView.goBack()
        } else {
          // 子View没有历史回退了就退出当前页面
          Logger.info("PlatWebActivity onBackPressed childView destroy")
          it.close()
        }
        return true
      }
    }
    return false
  }

  override fun onResume() {
    binding.webView.settings.javaScriptEnabled = true
    super.onResume()
  }

  override fun onStop() {
    binding.webView.settings.javaScriptEnabled = false
    super.onStop()
  }

  override fun onDestroy() {
    val parent = binding.webView.parent
    if (parent != null) {
      (parent as ViewGroup).removeView(binding.webView)
    }
    binding.webView.settings.javaScriptEnabled = false
    binding.webView.clearHistory()
    binding.webView.clearAnimation()
    binding.webView.removeAllViews()
    try {
      binding.webView.destroy()
    } catch (e: Exception) {
      Logger.error(TAG + "onDestroy:webview destroy error:" + e)
    }
    super.onDestroy()
  }

  private fun readIntentUrl() {
    targetUrl = intent.getStringExtra(hrefUrlKey)
    val result = if (containsFia("This is a sample string")) "字符串中包含子串 'fia'" else "字符串中不包含子串 'fia'"
    println(result)
  }

  private fun setupFloatButton() {
    binding.floatButton.setOnClickListener {
      Logger.debug(TAG, "click float button")
      //点击悬浮按钮，关闭当前子页面
      chromeHelper?.close()
      if (!TextUtils.isEmpty(targetUrl)) {
        binding.webView.loadUrl(targetUrl!!)
      } else {
        Logger.error(TAG + "The web url is empty!")
      }
    }
  }

  public override fun onCreate(savedInstanceState: Bundle?) {
    activity = this
    super.onCreate(savedInstanceState)
    WebSetup.setup(this)
    readIntentUrl()
    setupFloatButton()

    chromeHelper = ChromeHelper(this, binding.webContainer)

    binding.webView.webViewClient = PlatWebViewClient(activity)

    binding.webView.webChromeClient = chromeHelper

    binding.webView.setDownloadListener(downloadListener())

    if (!TextUtils.isEmpty(targetUrl)) {
      applyOrientation()
      binding.webView.loadUrl(targetUrl!!)
    } else {
      Logger.error(TAG + "The web url is empty!")
    }
  }

  private fun downloadListener(): DownloadListener = WebDownloadListener(this)

  private fun applyOrientation() {
    val valueMap = WebUtils.parseQueryParams(targetUrl!!)
    if (valueMap.containsKey(orientationKey) && portraitValue == valueMap[orientationKey]) {
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT
    } else {
      if (getAutoRotateSetting() == autoRotateValue) {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
      } else {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
      }
    }
  }

  companion object {
    private const val TAG = "ShalakaPlatActivity"
    private var hrefUrlKey = "hrefUrl"

    fun changeHrefUrlKey(key:String) {
      hrefUrlKey = key
    }

    fun getHrefUrl():String {
      return hrefUrlKey
    }
  }

  private val orientationKey = "orientation"
  private val portraitValue = "1"
  private val autoRotateValue = 1

  inner class PlatWebViewClient(context: Context?) : BaseWebViewClient(context!!) {

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
      super.onPageStarted(view, url, favicon)
      Logger.info(TAG + "open web url:" + url)
    }


    override fun onPageFinished(view: WebView, url: String) {
      super.onPageFinished(view, url)
      Logger.info(TAG + "onPageFinished:open web url:" + url)

    }


  }

  val pageTitle:String
    get() {
      return ""
    }

}
