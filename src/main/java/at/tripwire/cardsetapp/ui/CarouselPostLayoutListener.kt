/*
 * Carousel transform that pushes items toward the centre, scales them, and turns them the further
 * they sit from the centred position.
 */
package at.tripwire.cardsetapp.ui

import android.view.View
import com.azoft.carousellayoutmanager.CarouselLayoutManager
import com.azoft.carousellayoutmanager.ItemTransformation
import kotlin.math.abs

class CarouselPostLayoutListener : CarouselLayoutManager.PostLayoutListener {

    override fun transformChild(child: View, itemPositionToCenterDiff: Float, orientation: Int): ItemTransformation {
        // Goes from 1 at the centre to near 0 far away: at diff 0, atan(1)·2/π is 0.5, so s =
        // 2·(1−0.5) = 1 and there is no shift; as |diff| grows, atan nears π/2 and s nears 0.
        val s = (2f * (-StrictMath.atan(Math.abs(itemPositionToCenterDiff).toDouble() + 1.0) * 2 / Math.PI + 1f)).toFloat()
        var translationX = 0f
        var translationY = 0f
        if (CarouselLayoutManager.VERTICAL == orientation) {
            // Shifts the item toward the centre by up to half its height, in the direction
            // opposite its offset.
            translationY = Math.signum(itemPositionToCenterDiff) * (1 - s) * child.measuredHeight / 2.0f
        } else {
            translationX = Math.signum(itemPositionToCenterDiff) * (1 - s) * child.measuredWidth / 2.0f
        }

        var rotation = if (itemPositionToCenterDiff < 0) MAX_ROTATION else -MAX_ROTATION
        // Within one position of centre, rotation and scale are interpolated. At diff 0.5,
        // rotation is −20° and scale is 1.15. Farther out, the item keeps a full ±40° rotation at
        // normal scale.
        val scale = if (itemPositionToCenterDiff > -1 && itemPositionToCenterDiff < 1) {
            rotation *= abs(itemPositionToCenterDiff)
            1 + (1.0f - abs(itemPositionToCenterDiff)) * MAX_SCALE
        } else {
            1.0f
        }

        // Rotation is applied to the view directly because ItemTransformation carries only scale
        // and translation.
        child.rotationY = rotation
        return ItemTransformation(scale, scale, translationX, translationY)
    }

    companion object {
        private const val MAX_ROTATION = 40.0f
        private const val MAX_SCALE = 0.3f
    }
}
