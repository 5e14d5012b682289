/*
 * Frame with a single child that the user can pinch to zoom between 1.6× and 3×. All touches go
 * through one listener. The gesture detector runs first and can consume single taps for the
 * registered listener. A second finger puts the view into zoom mode, and the scale detector then
 * updates scale. While zoom mode lasts, each event clamps the child's translation to the zoomed
 * bounds and applies scale and translation to it.
 */
package at.tripwire.cardsetapp.ui

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.FrameLayout
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign

class ZoomLayout :
        FrameLayout,
        ScaleGestureDetector.OnScaleGestureListener, GestureDetector.OnGestureListener {

    private var scale = MIN_ZOOM
    /**
     * Previous scale factor, or 0 when there is none yet.
     */
    private var lastScaleFactor = 0f

    private var scaleGestureDetector: ScaleGestureDetector? = null
    private var gestureDetector: GestureDetector? = null
    /**
     * True from a second pointer going down until a pointer or the last finger lifts.
     */
    private var zoomMode: Boolean = false
    private var dx: Float = 0f
    private var dy: Float = 0f
    private var singleTapListener: SingleTapListener? = null

    interface SingleTapListener {
        fun onSingleTap(e: MotionEvent): Boolean
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    /**
     * Returns to minimum zoom, but the current dx/dy translation is kept.
     */
    fun reset() {
        scale = MIN_ZOOM
        lastScaleFactor = 0f
        applyScaleAndTranslation()
    }

    fun setSingleTapListener(singleTapListener: SingleTapListener) {
        this.singleTapListener = singleTapListener
    }

    private fun init(context: Context) {
        scaleGestureDetector = ScaleGestureDetector(context, this)
        gestureDetector = GestureDetector(context, this)
        setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent): Boolean {
                // A consumed gesture such as a handled single tap ends processing here, so the
                // scale detector never sees that event.
                if (gestureDetector!!.onTouchEvent(event)) {
                    return true
                }

                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_POINTER_DOWN -> zoomMode = true
                    MotionEvent.ACTION_POINTER_UP -> zoomMode = false
                    MotionEvent.ACTION_UP -> zoomMode = false
                }

                scaleGestureDetector!!.onTouchEvent(event)

                if (zoomMode) {
                    // Keeps the parent from taking over the touch stream while pinching.
                    parent.requestDisallowInterceptTouchEvent(true)

                    // Half the extra width that zooming creates. At width 100 and scale 2, (100 −
                    // 50) / 2 · 2 = 50, so dx stays within ±50.
                    val xMax = (child().width - child().width / scale) / 2 * scale
                    val yMax = (child().height - child().height / scale) / 2 * scale
                    dx = min(xMax, max(dx, -xMax))
                    dy = min(yMax, max(dy, -yMax))
                    applyScaleAndTranslation()
                }

                // Claims every event so the rest of the gesture keeps arriving here.
                return true
            }
        })
    }

    override fun onScaleEnd(scaleDetector: ScaleGestureDetector) {
    }

    override fun onScaleBegin(scaleDetector: ScaleGestureDetector): Boolean {
        return true
    }

    override fun onScale(scaleDetector: ScaleGestureDetector): Boolean {
        val scaleFactor = scaleDetector.scaleFactor

        // If the factor's sign differs from the last one, that update is dropped and the stored
        // factor is cleared, so the next update is applied.
        if (lastScaleFactor != 0f && sign(scaleFactor) != sign(lastScaleFactor)) {
            lastScaleFactor = 0f
        } else {
            // Multiplies and clamps. At scale 2.5 and factor 1.5, 3.75 becomes 3.0.
            scale = max(MIN_ZOOM, min(scale * scaleFactor, MAX_ZOOM))
            lastScaleFactor = scaleFactor
        }

        return true
    }

    /**
     * Not best practise but the view is a FrameLayout which only has one child.
     */
    private fun applyScaleAndTranslation() {
        child().scaleX = scale
        child().scaleY = scale
        child().translationX = dx
        child().translationY = dy
    }

    /**
     * Requires a child at index 0. Without one, getChildAt gives null and this non-null return
     * fails.
     */
    private fun child(): View {
        return getChildAt(0)
    }

    override fun onDown(e: MotionEvent): Boolean {
        return false
    }

    override fun onShowPress(e: MotionEvent) {
    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        // Without a listener, the tap is not consumed and the event goes on to normal handling.
        return singleTapListener?.onSingleTap(e) ?: false
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {
    }

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return false
    }

    companion object {
        private const val MIN_ZOOM = 1.6f
        private const val MAX_ZOOM = 3.0f
    }
}
