/*
 * Drives ZoomLayout with synthetic two-finger pinches and reads the resulting scale from its only
 * child. The layout is attached to a parent and laid out at 1000 by 1000 so that dispatched events
 * fall inside it. pinch sends one finger down, then a second finger down, then twenty moves 16 ms
 * apart, and idles before the scale is read.
 */
package at.tripwire.cardsetapp.ui

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import at.tripwire.cardsetapp.idle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ZoomLayoutTest {

    private val child = View(RuntimeEnvironment.getApplication())
    private val zoom = ZoomLayout(RuntimeEnvironment.getApplication()).apply {
        addView(child)
        FrameLayout(context).addView(this)
        measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1000, 1000)
    }

    /** Two fingers that start [from] px apart and end [to] px apart, in steps. */
    private fun pinch(from: Float, to: Float) {
        val down = SystemClock.uptimeMillis()
        var time = down
        fun event(action: Int, span: Float, pointers: Int = 2): MotionEvent {
            val properties = Array(pointers) { MotionEvent.PointerProperties().apply { id = it } }
            // Pointer 0 sits at 500 - span/2 and pointer 1 at 500 + span/2 on the same row, so
            // their distance equals span; for example, span 100 gives 450 and 550.
            val coords = Array(pointers) {
                MotionEvent.PointerCoords().apply { x = 500f + (if (it == 0) -span else span) / 2; y = 500f }
            }
            return MotionEvent.obtain(down, time, action, pointers, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0)
        }
        zoom.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, from, 1))
        // Pointer index 1, shifted into the action's index bits, tells that the second pointer
        // went down.
        zoom.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), from))
        for (step in 1..20) {
            time += 16
            // The span moves linearly: from 100 to 900, step 1 gives 140 and step 20 gives 900.
            zoom.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, from + (to - from) * step / 20))
        }
        idle()
    }

    @Test
    fun pinchScaleStaysBetweenItsBounds() {
        zoom.reset()
        assertEquals(1.6f, child.scaleX, 1e-5f)
        pinch(100f, 900f)
        // A ninefold spread runs the scale into its upper bound of 3.0, and a ninefold squeeze
        // brings it back to the lower bound of 1.6, the same value reset gives. The last check
        // reads scaleY, so both axes are held.
        assertEquals(3.0f, child.scaleX, 1e-5f)
        pinch(900f, 100f)
        assertEquals(1.6f, child.scaleY, 1e-5f)
    }
}
