/*
 * Fixes mView at its animation's end position: the animation is cleared and the view gets fresh
 * RelativeLayout params. The params have the view's current width and height in pixels and left
 * and top margins of deltaX and deltaY cut to whole pixels. Any rules set on the earlier params
 * are not kept.
 */
package com.rentalio.bookreader.views.link

import android.view.View
import android.view.animation.Animation
import android.widget.RelativeLayout

class MyAnimationListener(
    val mView: View,
    val deltaX: Float,
    val deltaY: Float
) : Animation.AnimationListener {

    override fun onAnimationEnd(animation: Animation?) {
        mView.clearAnimation()
        val params = RelativeLayout.LayoutParams(
            mView.width,
            mView.height
        )

        params.setMargins(
            deltaX.toInt(),
            deltaY.toInt(),
            0,
            0
        )
        mView.setLayoutParams(params)
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }

    override fun onAnimationStart(animation: Animation?) {
    }
}
