package com.zaldezo.maskcard

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.graphics.Color
import android.util.AttributeSet
import android.webkit.WebSettings
import android.webkit.WebView
import app.web.PlatWebPlugin
import app.web.WebDownloadListener

class ZaldezoWebView : WebView {
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initView(context)
    }

    private fun initView(context: Context) {
        isHorizontalScrollBarEnabled = false
        isVerticalScrollBarEnabled = false
        configureWebView(context)
    }

    private fun configureWebView(context: Context) {
        setBackgroundColor(Color.WHITE)
        setDownloadListener(WebDownloadListener(context as Activity))
        isClickable = true


        addJavascriptInterface(PlatWebPlugin(context),"androidJs")
        addJavascriptInterface(PlatWebPlugin(context),"android")
        addJavascriptInterface(PlatWebPlugin(context),"Android")

        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.javaScriptEnabled = true

        settings.builtInZoomControls = false
        settings.javaScriptCanOpenWindowsAutomatically = true

        settings.domStorageEnabled = true
        settings.databaseEnabled = true

        settings.allowFileAccess = true

        settings.layoutAlgorithm =
            WebSettings.LayoutAlgorithm.NARROW_COLUMNS

        settings.setSupportZoom(true)
        settings.useWideViewPort = true

        settings.setGeolocationEnabled(true)
        settings.setAllowContentAccess(true)
        settings.setSupportMultipleWindows(true)
        settings.loadWithOverviewMode = true
        setWebContentsDebuggingEnabled((context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW

        val arr = intArrayOf(64, 34, 25, 12, 22, 11, 90)

        // 调用快速排序
        quickSort(arr, 0, arr.size - 1)
        println("排序结果：")


    }

    private fun quickSort(arr: IntArray, low: Int, high: Int) {
        if (low < high) {
            // 获取分区索引
            val pi = partition(arr, low, high)

            // 递归排序左右子数组
            quickSort(arr, low, pi - 1)
            quickSort(arr, pi + 1, high)
        }
    }

    private fun partition(arr: IntArray, low: Int, high: Int): Int {
        val pivot = arr[high] // 选择最后一个元素作为基准
        var i = (low - 1) // 较小元素的索引

        for (j in low until high) {
            // 当前元素小于基准时
            if (arr[j] < pivot) {
                i++
                swap(arr, i, j) // 交换元素
            }
        }
        swap(arr, i + 1, high) // 将基准放到正确位置
        return i + 1
    }

    private fun swap(arr: IntArray, i: Int, j: Int) {
        val temp = arr[i]
        arr[i] = arr[j]
        arr[j] = temp
    }
}
