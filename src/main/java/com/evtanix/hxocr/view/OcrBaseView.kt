/*
 * Provides the base for OCR surfaces. It holds a configuration that subclasses must set before use
 * and one CheckerController for each view. Each constructor registers the view as its own surface
 * callback.
 */
package com.evtanix.hxocr.view

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.evtanix.hxocr.CheckerController
import com.evtanix.hxocr.OcrConfig

abstract class OcrBaseView : SurfaceView, SurfaceHolder.Callback {

    /**
     * Reading this before a subclass assigns it throws UninitializedPropertyAccessException.
     */
    protected lateinit var config: OcrConfig
    protected val engine: CheckerController = CheckerController()


    constructor(context: Context) : super(context) {
        // Registering the callback here, in every constructor, means each way of creating the view
        // still receives the surface callbacks.
        holder.addCallback(this)
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        holder.addCallback(this)
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        holder.addCallback(this)
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
    }

}
