/*
 * Horizontal scroll container whose scrollbar stays visible and never fades out.
 */
package com.example.voicerecorder.customviews.trimmer

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

class CustomScrollView(context: Context, attributeSet: AttributeSet) :
    HorizontalScrollView(context, attributeSet) {
    init {
        isScrollbarFadingEnabled = false
        isHorizontalScrollBarEnabled = true
    }
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        // Replaces the scroll view's own drag interception with the hover check, so touches reach
        // child views unless that check claims them.
        return onInterceptHoverEvent(event)
    }
}
