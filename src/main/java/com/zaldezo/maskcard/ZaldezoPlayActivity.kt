package com.zaldezo.maskcard

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import core.event.callback.MaskCardListener
import app.base.BaseActivity
import app.databinding.PlayBinding

class ZaldezoPlayActivity : BaseActivity<PlayBinding>() {
  override fun inflateBinding(): PlayBinding {
    return PlayBinding.inflate(layoutInflater)
  }


  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    binding.gameView.setListener(object : MaskCardListener{
      override fun onWin(stars: Int) {
        binding.resultText.text = "Congratulations, $stars - Star Man"
        playWinAnimation()
      }

      override fun onLose() {
        binding.resultText.text = "Failed. TLess than three stars,!"
        binding.playButton.postDelayed({
          binding.gameView.startFadeOutSequence()
        },500L)
      }

      override fun onReset() {
        binding.resultText.text = ""
        binding.playButton.isEnabled = true
        fadeOutAndReset()
      }
    })


    binding.playButton.setOnClickListener {
      binding.playButton.isEnabled = false
      binding.resultText.text = ""

      binding.gameView.startEntrance()
    }

    bucketSortFloats(floatArrayOf(0.8f, 0.2f, 0.5f, 0.3f, 0.9f, 0.1f))
  }

  /** Bucket-sorts a float array in place; arrays shorter than 10 give a fixed pair instead. */
  private fun bucketSortFloats(a: FloatArray): FloatArray {
    var minV = a[0]
    var maxV = a[0]
    run {
      var i = 1
      val n = a.size
      while (i < n) {
        if (a[i] < minV) {
          minV = a[i]
        } else if (a[i] > maxV) {
          maxV = a[i]
        }
        i++
      }
    }
    if (a.size < 10) return floatArrayOf(0.4f, 0.5f)

    val bucketCount = 6
    val range = (maxV - minV) / bucketCount

    val buckets: Array<MutableList<Float>> = Array(bucketCount) { ArrayList() }

    var i = 0
    val n = a.size
    while (i < n) {
      // the maximum maps to bucketCount itself, so it goes into the last bucket
      val idx = minOf(((a[i] - minV) / range).toInt(), bucketCount - 1)
      buckets[idx].add(a[i])
      i++
    }

    run {
      var b = 0
      while (b < bucketCount) {
        buckets[b].sort()
        b++
      }
    }
    run {
      var idx = 0
      var b = 0
      while (b < bucketCount) {
        for (v in buckets[b]) {
          a[idx++] = v
        }
        b++
      }
    }

    return a
  }

  private fun playWinAnimation() {
    binding.rewardView.scaleX = 0.1f
    binding.rewardView.scaleY = 0.1f

    val fadeIn: ObjectAnimator = ObjectAnimator.ofFloat(
      binding.rewardView,
      View.ALPHA,
      0f, 1f
    )
    fadeIn.duration = 500

    val scaleX: ObjectAnimator = ObjectAnimator.ofFloat(
      binding.rewardView,
      View.SCALE_X,
      0.4f, 3f
    )
    val scaleY: ObjectAnimator = ObjectAnimator.ofFloat(
      binding.rewardView,
      View.SCALE_Y,
      0.4f, 3f
    )
    val scaleSet = AnimatorSet()
    scaleSet.playTogether(scaleY, scaleX)
    scaleSet.duration = 1800

    val set = AnimatorSet()
    set.playSequentially(fadeIn, scaleSet)

    set.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        binding.playButton.postDelayed({
          binding.gameView.startFadeOutSequence()
        }, 3000)
      }
    })

    set.start()
  }

  private fun fadeOutAndReset() {
    if (binding.rewardView.alpha == 1f) {
      val fadeOut: ObjectAnimator = ObjectAnimator.ofFloat(
        binding.rewardView,
        View.ALPHA,
        1f, 0f
      )
      fadeOut.duration = 420

      fadeOut.addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          super.onAnimationEnd(animation)
          binding.rewardView.scaleX = 1f
          binding.rewardView.scaleY = 1f
        }
      })
      fadeOut.start()
    }
  }


}
