/*
 * Feeds a swipe-fling card stack and hides swiped-away cards by shifting every position by offset
 * instead of changing the card list. getItem, getItemId, getCount and isAllowed all add offset
 * before delegating to the base adapter. getView uses the same shift for each card's tilt. Locked
 * cards show the generic cover with a visible overlay.
 */
package at.tripwire.cardsetapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import at.tripwire.cardsetapp.R
import at.tripwire.cardsetapp.bo.Card
import at.tripwire.cardsetapp.utils.GlideApp
import com.lorentzos.flingswipe.SwipeFlingAdapterView
import java.util.Random

class StackCardAdapter(
    private val context: Context,
    cards: List<Card>,
    freeCardsCount: Int,
    fullVersion: Boolean
): BaseCardAdapter(cards, freeCardsCount, fullVersion), SwipeFlingAdapterView.onFlingListener {

    /**
     * Holds one random tilt per card, drawn once at construction from a time-seeded generator, so
     * tilts vary between launches but stay fixed for each card.
     */
    private val rotationValues: IntArray
    var offset = 0

    init {
        val rnd = Random(System.currentTimeMillis())
        rotationValues = IntArray(cards.size)
        for (i in 0 until rotationValues.size) {
            rotationValues[i] = rnd.nextInt(6) - 3 // range: -3 to 2 degrees
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val card = getItem(position)
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.adapter_card_stack, parent, false)
        with (view) {
            val imageviewCard: ImageView = findViewById(R.id.imageviewCard)
            val viewOverlay: View = findViewById(R.id.viewOverlay)
            // Indexed by position + offset, so each card keeps its tilt as cards are removed.
            rotation = rotationValues[position + offset].toFloat()
            if (isAllowed(position)) {
                GlideApp.with(context).load(card.coverRawId).into(imageviewCard)
                viewOverlay.visibility = View.GONE
            } else {
                GlideApp.with(context).load(R.drawable.card_cover).into(imageviewCard)
                viewOverlay.visibility = View.VISIBLE
            }
        }
        return view
    }

    /**
     * Skips several cards at once. For example, with 10 cards and offset 2, increaseOffset(3)
     * makes offset 5 and getCount 5, and position 0 then shows card 5.
     */
    fun increaseOffset(offset: Int) {
        this.offset += offset
        notifyDataSetChanged()
    }

    override fun getItem(position: Int): Card = super.getItem(position + offset)

    override fun getItemId(position: Int): Long = super.getItemId(position + offset)

    override fun getCount(): Int = super.getCount() - offset

    override fun isAllowed(position: Int) = super.isAllowed(position + offset)

    /**
     * Fling-listener callback that drops the top card; it has the same effect as
     * increaseOffset(1).
     */
    override fun removeFirstObjectInAdapter() {
        offset += 1
        notifyDataSetChanged()
    }

    override fun onLeftCardExit(dataObject: Any?) {
    }

    override fun onRightCardExit(dataObject: Any?) {
    }

    override fun onAdapterAboutToEmpty(itemsInAdapter: Int) {
    }

    override fun onScroll(scrollProgressPercent: Float) {
    }
}
