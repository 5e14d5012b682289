/*
 * Stand-in for the carousel layout manager library (com.azoft.carousellayoutmanager), which no
 * registry serves here. Written from this app's callers: a RecyclerView layout manager that lays the
 * items in a row (or column) around the centre item, up to maxVisibleItems on each side, scrolls,
 * smooth-scrolls a position to the centre, keeps the centre item across recreation, and after every
 * layout and scroll applies the post-layout listener's transformation to each child. circleLayout is
 * taken but the row has ends.
 */
package com.azoft.carousellayoutmanager

import android.graphics.PointF
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.sign

class CarouselLayoutManager(private val orientation: Int, circleLayout: Boolean) :
    RecyclerView.LayoutManager(), RecyclerView.SmoothScroller.ScrollVectorProvider {

    interface PostLayoutListener {
        fun transformChild(child: View, itemPositionToCenterDiff: Float, orientation: Int): ItemTransformation
    }

    private var maxVisibleItems = 2
    private var postLayoutListener: PostLayoutListener? = null
    private var scrollOffset = 0
    private var itemStep = 0
    private var pendingPosition = RecyclerView.NO_POSITION

    fun setMaxVisibleItems(maxVisibleItems: Int) {
        this.maxVisibleItems = maxVisibleItems
        requestLayout()
    }

    fun setPostLayoutListener(postLayoutListener: PostLayoutListener) {
        this.postLayoutListener = postLayoutListener
        requestLayout()
    }

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(
        RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun canScrollHorizontally() = orientation == HORIZONTAL

    override fun canScrollVertically() = orientation == VERTICAL

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (state.itemCount == 0) {
            removeAndRecycleAllViews(recycler)
            return
        }
        if (itemStep == 0) {
            val first = recycler.getViewForPosition(0)
            measureChildWithMargins(first, 0, 0)
            itemStep = if (orientation == HORIZONTAL) getDecoratedMeasuredWidth(first) else getDecoratedMeasuredHeight(first)
            recycler.recycleView(first)
        }
        if (pendingPosition != RecyclerView.NO_POSITION) {
            scrollOffset = pendingPosition * itemStep
            pendingPosition = RecyclerView.NO_POSITION
        }
        // Clamping to 0..maxOffset means scrolling stops at the first and last item even when
        // circleLayout is true, unlike the library, where true lays the items out in an endless
        // loop.
        scrollOffset = scrollOffset.coerceIn(0, maxOffset(state.itemCount))
        fill(recycler, state)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        scrollBy(dx, recycler, state)

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State) =
        scrollBy(dy, recycler, state)

    override fun scrollToPosition(position: Int) {
        pendingPosition = position
        requestLayout()
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int) =
                (boxStart + boxEnd) / 2 - (viewStart + viewEnd) / 2
        }
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }

    /** The carousel keeps its centre item where it is when a card takes focus. */
    override fun requestChildRectangleOnScreen(parent: RecyclerView, child: View, rect: Rect, immediate: Boolean,
                                               focusedChildVisible: Boolean) = false

    override fun onSaveInstanceState(): Parcelable =
        Bundle().apply { putInt(STATE_CENTER, if (itemStep == 0) 0 else scrollOffset / itemStep) }

    override fun onRestoreInstanceState(state: Parcelable?) {
        (state as? Bundle)?.let { scrollToPosition(it.getInt(STATE_CENTER)) }
    }

    override fun computeScrollVectorForPosition(targetPosition: Int): PointF {
        val direction = sign((targetPosition * itemStep - scrollOffset).toFloat())
        return if (orientation == HORIZONTAL) PointF(direction, 0f) else PointF(0f, direction)
    }

    private fun scrollBy(delta: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (childCount == 0 || itemStep == 0) return 0
        val target = (scrollOffset + delta).coerceIn(0, maxOffset(state.itemCount))
        val consumed = target - scrollOffset
        scrollOffset = target
        fill(recycler, state)
        return consumed
    }

    private fun maxOffset(itemCount: Int) = (itemCount - 1) * itemStep

    private fun fill(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        val center = scrollOffset.toFloat() / itemStep
        val first = maxOf(0, floor(center - maxVisibleItems).toInt())
        val last = minOf(state.itemCount - 1, ceil(center + maxVisibleItems).toInt())
        val parentCenterX = paddingLeft + (width - paddingLeft - paddingRight) / 2
        val parentCenterY = paddingTop + (height - paddingTop - paddingBottom) / 2
        for (position in first..last) {
            val child = recycler.getViewForPosition(position)
            addView(child)
            measureChildWithMargins(child, 0, 0)
            val childWidth = getDecoratedMeasuredWidth(child)
            val childHeight = getDecoratedMeasuredHeight(child)
            val shift = position * itemStep - scrollOffset
            val left = parentCenterX - childWidth / 2 + if (orientation == HORIZONTAL) shift else 0
            val top = parentCenterY - childHeight / 2 + if (orientation == VERTICAL) shift else 0
            layoutDecoratedWithMargins(child, left, top, left + childWidth, top + childHeight)
            postLayoutListener?.transformChild(child, position - center, orientation)?.let {
                child.scaleX = it.scaleX
                child.scaleY = it.scaleY
                child.translationX = it.translationX
                child.translationY = it.translationY
            }
        }
        recycler.scrapList.toList().forEach { recycler.recycleView(it.itemView) }
    }

    companion object {
        const val HORIZONTAL = RecyclerView.HORIZONTAL
        const val VERTICAL = RecyclerView.VERTICAL
        private const val STATE_CENTER = "center"
    }
}
