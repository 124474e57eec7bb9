/*
 * Base surface view that holds a shared face-check manager and a config for subclasses. Each
 * constructor registers the view as the callback of its own surface holder, so subclasses receive
 * surfaceCreated, surfaceChanged and surfaceDestroyed, and sets the holder to push buffers.
 */
package com.evtanix.fba.view

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.evtanix.facecapture.FaceCaptureConfig
import com.evtanix.facecapture.FaceCheckManager

abstract class FaceBioAssayBaseView : SurfaceView, SurfaceHolder.Callback {
    protected val controller = FaceCheckManager()
    /**
     * lateinit: reading it before a subclass assigns it throws, so subclasses must set it before
     * any code that uses it.
     */
    protected lateinit var config: FaceCaptureConfig

    constructor(context: Context) : super(context) {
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
