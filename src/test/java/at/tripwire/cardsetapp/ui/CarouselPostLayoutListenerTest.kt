/*
 * Pins the transformation that CarouselPostLayoutListener gives a 200 by 300 child at distances 0,
 * 0.5 and -2 from the centre. It also checks which side the offset goes to in horizontal and
 * vertical carousels. Scale and translation are read from the returned ItemTransformation, while
 * the turn is read from the view, which the listener rotates itself.
 */
package at.tripwire.cardsetapp.ui

import android.view.View
import com.azoft.carousellayoutmanager.CarouselLayoutManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CarouselPostLayoutListenerTest {

    private val listener = CarouselPostLayoutListener()
    private val child = View(RuntimeEnvironment.getApplication()).apply {
        measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY))
    }

    @Test
    fun centreCardIsLargestAndFacesFront() {
        val centre = listener.transformChild(child, 0f, CarouselLayoutManager.HORIZONTAL)
        assertEquals(1.3f, centre.scaleX, 1e-5f)
        // ItemTransformation carries only scale and translation, and the carousel layout manager
        // here copies only those four values, so rotationY has to be set on the child directly.
        assertEquals(0f, child.rotationY, 1e-5f)
        assertEquals(0f, centre.translationX, 1e-5f)
    }

    @Test
    fun neighboursShrinkTurnAwayAndMoveInwardOnTheirSide() {
        val half = listener.transformChild(child, 0.5f, CarouselLayoutManager.HORIZONTAL)
        // Scale is 1.3 at the centre, 1.15 half a step away and 1 two steps away. Rotation is -20
        // at +0.5 and 40 at -2, so its sign follows the side.
        assertEquals(1.15f, half.scaleX, 1e-5f)
        assertEquals(-20f, child.rotationY, 1e-5f)

        val left = listener.transformChild(child, -2f, CarouselLayoutManager.HORIZONTAL)
        assertEquals(1f, left.scaleX, 1e-5f)
        assertEquals(40f, child.rotationY, 1e-5f)
        assertTrue(left.translationX < 0f && left.translationY == 0f)

        val below = listener.transformChild(child, 2f, CarouselLayoutManager.VERTICAL)
        assertTrue(below.translationY > 0f && below.translationX == 0f)
    }
}
