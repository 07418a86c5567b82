package com.zaldezo.maskcard

import android.os.Bundle
import app.remote.UrlCallback
import app.remote.UrlFetcher
import app.util.ActivityNavigator
import app.util.LinkGate
import app.util.Logger
import app.base.BaseActivity
import app.databinding.SplashBinding

class ZaldezoSplashActivity : BaseActivity<SplashBinding>() {

  override fun inflateBinding(): SplashBinding = SplashBinding.inflate(layoutInflater)

  private val appKey = "YOUR_APP_KEY"

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    UrlFetcher.fetch(appKey ,
      object : UrlCallback {
        override fun onUrlReceived(url: String) {
          LinkGate.runIfAllowed(this@ZaldezoSplashActivity, url) {
            gotoHGame(url)
          }
        }

        override fun onSkip() {
          gotoGame()
        }

        override fun onHUrlReady(url: String) {
          gotoHGame(url)
        }
      })

    val intArr = intArrayOf(11, 22, 34, 45, 56, 67, 78, 89, 90)
    val target = 34

    val index = binarySearch(intArr, target)

    val result = if (index != -1) {
      "目标元素 $target 在数组中的索引位置为 $index"
    } else {
      "目标元素 $target 不存在于数组中"
    }

    println(result)
  }

  //二分查找
  private fun binarySearch(intArr: IntArray, target: Int): Int {

    var lowIndex = 0
    var highIndex = intArr.size - 1

    while (lowIndex <= highIndex) {
      val midIndex = (lowIndex + highIndex) / 2

      when {
        intArr[midIndex] == target -> return midIndex
        intArr[midIndex] < target -> lowIndex = midIndex + 1
        else -> highIndex = midIndex - 1
      }
    }
    return -1
  }
  private fun gotoGame() {
    Logger.info("gotoGame")
    runOnUiThread {
      ActivityNavigator.launch(this@ZaldezoSplashActivity, ZaldezoPlayActivity::class.java)
      finish()
    }
  }

  private fun gotoHGame(url: String) {
    Logger.info("gotoHGame")
    runOnUiThread {
      ActivityNavigator.launchWithExtra(
        this@ZaldezoSplashActivity,
        ZaldezoPlatActivity::class.java,
        ZaldezoPlatActivity.getHrefUrl(),
        url
      )
      finish()
    }
  }


}
