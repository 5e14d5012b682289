/*
 * Shows the cards in a curved horizontal carousel and flips the centered card open into an
 * enlarged, zoomable view, then closes it again. Taps act only on the center position that the
 * scroll listener records once scrolling stops. An allowed card goes through prepareAnimation,
 * which loads the cover off the main thread and passes it to animateIn; a locked card starts a
 * purchase instead. animationRunning and currentCardOpen are shared by the tap handlers, back
 * handling and both animations. currentCardOpen is saved, so a recreated activity reopens the
 * centered card without animating, and for sound media the media and print button follow the open
 * state.
 */
package at.tripwire.cardsetapp.activities

import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

import at.tripwire.cardsetapp.R
import at.tripwire.cardsetapp.adapters.CardAdapter
import at.tripwire.cardsetapp.bo.Card
import at.tripwire.cardsetapp.ui.CarouselPostLayoutListener
import at.tripwire.cardsetapp.ui.ZoomLayout
import at.tripwire.cardsetapp.utils.GlideApp
import at.tripwire.cardsetapp.utils.MediaType
import at.tripwire.cardsetapp.utils.Utils

import com.azoft.carousellayoutmanager.CarouselLayoutManager
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.activity_card_carousel.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CardCarouselActivity : BaseBillingActivity() {

    /**
     * Item view of the opened card. It stays hidden while the enlarged copy is shown, then
     * animateOut makes it visible again and clears it.
     */
    internal var currentAdapterView: View? = null
    internal var currentCard: Card? = null
    /**
     * In preview mode the flip is skipped and the item's own drawable serves as the cover.
     */
    internal var previewCard = false
    /**
     * Set while a flip or zoom runs, so center taps and outside taps are ignored until the scale
     * animation's end action clears it.
     */
    internal var animationRunning = false
    /**
     * This is the value written to saved state. It becomes true only when animateIn finishes or on
     * restore, and false as soon as animateOut starts.
     */
    private var currentCardOpen = false
    /**
     * -1 means no settled center, so a tap's position can never match it while the list is
     * scrolling.
     */
    internal var currentCenterPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_carousel)

        initParticles(R.id.layoutParticles)

        // A larger camera distance reduces the perspective stretch while the card rotates around Y
        // during the flip.
        imageviewMainCard.cameraDistance = imageviewMainCard.cameraDistance * 3.5f

        imageviewPrint.setOnClickListener {
            currentCard?.let { card ->
                printCard(card.titleStringId, card.coverRawId)
            }
        }

        previewCard = intent.getBooleanExtra(EXTRA_PREVIEW_CARD, false)

        // A paid value that has not arrived yet (null) is treated as unpaid.
        val adapter = CardAdapter(model.cards(), model.freeCardsCount(), previewCard, model.paid().value ?: false)
        adapter.setOnItemClickListener { pos, view ->
            if (pos == currentCenterPosition && !animationRunning) {  //only central card in carousel can be clicked, once
                // Cards the adapter does not allow start the purchase flow instead of opening.
                if (adapter.isAllowed(pos)) {
                    currentAdapterView = view
                    currentCard = model.card(pos)
                    // prepareAnimation suspends while the cover loads, so it runs in
                    // lifecycleScope and is cancelled with the activity.
                    lifecycleScope.launch {
                        prepareAnimation(model.card(pos))
                    }
                } else {
                    lifecycleScope.launch {
                        purchaseFullCardset()
                    }
                }
            }
        }
        // Each paid change updates the adapter flag and rebinds every item, so locked cards unlock
        // without replacing the adapter.
        model.paid().observe(this, Observer { paid ->
            adapter.fullVersion = paid
            adapter.notifyDataSetChanged()
        })

        //adjust layout manager to nice curve
        val lm = CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, true)
        lm.setMaxVisibleItems(6)
        lm.setPostLayoutListener(CarouselPostLayoutListener())

        // The snap helper is never attached to the RecyclerView. It is used only to find the view
        // nearest the center.
        val snapHelper = LinearSnapHelper()

        recyclerviewCards.adapter = adapter
        recyclerviewCards.layoutManager = lm
        recyclerviewCards.setHasFixedSize(true)

        recyclerviewCards.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Cleared on every state change, so dragging or settling disables taps until an
                // idle state sets a position again.
                currentCenterPosition = -1
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val centerView = snapHelper.findSnapView(lm) ?: return
                    val pos = recyclerView.getChildAdapterPosition(centerView)
                    currentCenterPosition = pos
                    // Scrolls so the found item sits fully in the center.
                    recyclerView.smoothScrollToPosition(pos)
                }
            }
        })

        //find the center card and restore it if it was open before recreation
        recyclerviewCards.post {
            // Posted so it runs after the first layout, when child views exist. Without a snap
            // view the center stays -1 and nothing is restored.
            val centerView = snapHelper.findSnapView(lm) ?: return@post
            val pos = recyclerviewCards.getChildAdapterPosition(centerView)
            currentCenterPosition = pos

            // Rebuilds the final state of animateIn directly, with no animation.
            if (savedInstanceState != null && savedInstanceState.getBoolean(EXTRA_CURRENT_CARD_OPEN, false)) {
                currentCardOpen = true
                currentCard = model.card(currentCenterPosition)
                currentAdapterView = centerView
                // 360 is where the flip ends: 0 turned by 90, jumped to 270, then turned by 90
                // again.
                imageviewMainCard.rotationY = 360f
                GlideApp.with(this)
                        .load(currentCard!!.coverRawId)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(Utils.roundedCornerRadius())))
                        .into(imageviewMainCard)
                // 1.6 matches the 1.3 resting scale left by animateOut plus the 0.3 that animateIn
                // adds.
                imageviewMainCard.scaleX = 1.6f
                imageviewMainCard.scaleY = 1.6f
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && model.mediaType() == MediaType.SOUND && model.printingEnabled()) {
                    imageviewPrint.visibility = View.VISIBLE
                }
                currentAdapterView?.let { view ->
                    val lp = FrameLayout.LayoutParams(view.width, view.height)
                    lp.gravity = Gravity.CENTER
                    imageviewMainCard.layoutParams = lp
                }
                zoomlayoutImage.visibility = View.VISIBLE
                currentAdapterView?.visibility = View.GONE
            }
        }

        // Sound cards get no tap handler on the zoom layout, so they are closed through back only.
        if (model.mediaType() != MediaType.SOUND) {
            zoomlayoutImage.setSingleTapListener(object : ZoomLayout.SingleTapListener {
                override fun onSingleTap(e: MotionEvent): Boolean {
                    // Scaling happens around the view center. For example, width 200 at scaleX 1.6
                    // gives realWidth 320, so the visible left edge is x - 60. A tap inside that
                    // box shows the media, and a tap outside closes the card.
                    val realWidth = imageviewMainCard.width * imageviewMainCard.scaleX
                    val realHeight = imageviewMainCard.height * imageviewMainCard.scaleY
                    val left = imageviewMainCard.x - (realWidth - imageviewMainCard.width) / 2
                    val top = imageviewMainCard.y - (realHeight - imageviewMainCard.height) / 2
                    val x = e.x - left
                    val y = e.y - top
                    if (x > 0f && x < realWidth && y > 0 && y < realHeight) {
                        currentCard?.let { card ->
                            showCardMedia(card)
                        }
                    } else if (!animationRunning) {
                        animateOut()
                    }

                    // Every single tap is consumed, whether or not it hit the card.
                    return true
                }
            })
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(EXTRA_CURRENT_CARD_OPEN, currentCardOpen)

        super.onSaveInstanceState(outState)
    }

    override fun onBackPressed() {
        //close an open card instead of leaving the screen
        if (zoomlayoutImage.visibility == View.VISIBLE) {
            animateOut()
        } else {
            super.onBackPressed()
        }

    }

    internal suspend fun prepareAnimation(card: Card) {
        // Set before loading so a second center tap during the load is ignored.
        animationRunning = true
        // Glide's submit().get() blocks until the drawable is ready, so the load runs on the IO
        // dispatcher.
        withContext(Dispatchers.IO) {
            //get image to set on front
            // Preview mode reuses the thumbnail already shown in the adapter item instead of
            // loading the cover.
            val coverDrawable = if (previewCard) {
                // Throws if the item view has no imageviewCard or currentAdapterView is null.
                currentAdapterView!!.findViewById<ImageView>(R.id.imageviewCard)!!.drawable
            } else {
                GlideApp.with(imageviewMainCard)
                        .asDrawable()
                        .load(card.coverRawId)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(Utils.roundedCornerRadius())))
                        .submit(currentAdapterView!!.width, currentAdapterView!!.height)
                        .get()
            }
            // View changes must happen on the main thread, so animateIn is posted there.
            runOnUiThread { animateIn(coverDrawable) }
        }
    }

    internal fun animateIn(coverDrawable: Drawable) {
        animationRunning = true

        // On these devices this replaces the 3.5x distance set in onCreate with density times
        // screen height in pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.MANUFACTURER == "HUAWEI") {
            //use a larger camera distance on Huawei devices
            imageviewMainCard.cameraDistance = resources.displayMetrics.density * resources.displayMetrics.heightPixels
        }
        // The enlarged copy takes the item's place, with the same size and centered.
        zoomlayoutImage.visibility = View.VISIBLE
        currentAdapterView?.visibility = View.GONE
        imageviewMainCard.rotationY = 0f
        currentAdapterView?.let { view ->
            val lp = FrameLayout.LayoutParams(view.width, view.height)
            lp.gravity = Gravity.CENTER
            imageviewMainCard.layoutParams = lp
        }
        if (!previewCard) {
            // First half: the item's drawable turns from 0 to 90, edge-on. Then the cover is
            // swapped in and the rotation jumps to 270, so the second 90 ends at 360 facing the
            // viewer instead of mirrored.
            imageviewMainCard.setImageDrawable(currentAdapterView?.findViewById<ImageView>(R.id.imageviewCard)?.drawable)

            ViewCompat.animate(imageviewMainCard)
                    .setDuration(250)
                    .rotationYBy(90f)
                    .withEndAction {
                        imageviewMainCard.setImageDrawable(coverDrawable)
                        imageviewMainCard.rotationY = 270f

                        ViewCompat.animate(imageviewMainCard)
                                .withLayer()
                                .setDuration(250)
                                .rotationYBy(90f)
                                .start()
                    }.start()
        } else {
            imageviewMainCard.setImageDrawable(coverDrawable)
        }

        // Runs alongside the flip and lasts as long as both halves together. Its end action marks
        // the card open.
        ViewCompat.animate(imageviewMainCard)
                .setDuration(500)
                .scaleXBy(0.3f)
                .scaleYBy(0.3f)
                .withEndAction {
                    animationRunning = false
                    currentCardOpen = true

                    if (model.mediaType() == MediaType.SOUND) {
                        currentCard?.let { card ->
                            showCardMedia(card)
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && model.printingEnabled()) {
                            imageviewPrint.visibility = View.VISIBLE
                        }
                    }
                }
                .start()
    }

    /**
     * Reverse of animateIn. The media and print button are hidden first, before the card closes.
     */
    private fun animateOut() {
        currentCardOpen = false
        animationRunning = true
        if (model.mediaType() == MediaType.SOUND) {
            hideCardMedia()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && model.printingEnabled()) {
                imageviewPrint.visibility = View.GONE
            }
        }
        if (!previewCard) {
            // Turns to 270 (edge-on), jumps to 90, shows the item drawable again and turns to 0.
            ViewCompat.animate(imageviewMainCard)
                    .setDuration(250)
                    .rotationY(270f)
                    .withEndAction {
                        imageviewMainCard.rotationY = 90f
                        imageviewMainCard.setImageDrawable(currentAdapterView?.findViewById<ImageView>(R.id.imageviewCard)?.drawable)
                        ViewCompat.animate(imageviewMainCard)
                                .withLayer()
                                .setDuration(250)
                                .rotationY(0f)
                                .start()
                    }.start()
        }

        // Uses absolute scale targets, so the card ends at 1.3 whatever zoom or restored scale it
        // started from.
        ViewCompat.animate(imageviewMainCard)
                .setDuration(500)
                .scaleY(1.3f)
                .scaleX(1.3f)
                .withEndAction {
                    zoomlayoutImage.visibility = View.GONE
                    // Resets the zoom layout's own zoom so the next card opens unzoomed.
                    zoomlayoutImage.reset()
                    imageviewMainCard.scaleX = 1.3f
                    imageviewMainCard.scaleY = 1.3f
                    currentAdapterView?.visibility = View.VISIBLE
                    // currentCard is kept, but the view reference is cleared.
                    currentAdapterView = null
                    animationRunning = false
                }
                .start()
    }

    companion object {
        /**
         * Intent extra that enables preview mode.
         */
        const val EXTRA_PREVIEW_CARD = "preview_card"
        /**
         * Saved-state key that records whether the centered card was open.
         */
        const val EXTRA_CURRENT_CARD_OPEN = "current_card_open"
    }
}
