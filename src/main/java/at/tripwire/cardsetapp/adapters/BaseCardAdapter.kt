/*
 * Backs card list adapters: items and ids come from the card list, and a position is allowed when
 * fullVersion is set or the position is below freeCardsCount.
 */
package at.tripwire.cardsetapp.adapters

import android.widget.BaseAdapter
import at.tripwire.cardsetapp.bo.Card

abstract class BaseCardAdapter(
    private val cards: List<Card>,
    private val freeCardsCount: Int,
    var fullVersion: Boolean): BaseAdapter() {

    override fun getItemId(position: Int): Long = cards[position].coverRawId.toLong()

    override fun getItem(position: Int): Card = cards[position]

    override fun getCount(): Int = cards.size

    open fun isAllowed(position: Int) = fullVersion || position < freeCardsCount
}
