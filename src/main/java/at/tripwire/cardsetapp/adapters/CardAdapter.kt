/*
 * Binds cards into a RecyclerView, shows an overlay over locked cards and passes taps on a card
 * image to a listener as the adapter position plus the item view. In preview mode each holder
 * loads its own card's cover when it is bound to a new position. Otherwise every holder loads the
 * same card cover image once, at creation. The attached RecyclerView is kept so that a click can
 * be mapped back to its position.
 */
package at.tripwire.cardsetapp.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import at.tripwire.cardsetapp.R
import at.tripwire.cardsetapp.bo.Card
import at.tripwire.cardsetapp.utils.GlideApp
import at.tripwire.cardsetapp.utils.Utils
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions

class CardAdapter(
    val cards: List<Card>,
    val freeCardsCount: Int,
    private val previewCard: Boolean,
    var fullVersion: Boolean,
    val layoutId: Int = R.layout.adapter_card_carousel
) : RecyclerView.Adapter<CardAdapter.ViewHolder>() {

    /**
     * Set in onAttachedToRecyclerView; until then clicks do nothing, because the position cannot
     * be looked up.
     */
    private var recyclerView: RecyclerView? = null
    private var itemClickListener: OnItemClickListener? = null

    init {
        // Ids come from getItemId below, which uses coverRawId, so each card is expected to have
        // its own cover resource.
        setHasStableIds(true)
    }

    /**
     * Replaces any earlier listener, wrapping the lambda in the OnItemClickListener interface.
     */
    fun setOnItemClickListener(listener: (position: Int, view: View) -> Unit) {
        itemClickListener = object : OnItemClickListener {
            override fun onClick(position: Int, view: View) {
                listener(position, view)
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ViewHolder(view).apply {
            imageviewCard.setOnClickListener {
                recyclerView?.let {
                    val position = it.getChildAdapterPosition(view)
                    itemClickListener?.onClick(position, view)
                }
            }
            if (!previewCard) {
                GlideApp.with(view)
                    .load(R.drawable.card_cover)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(Utils.roundedCornerRadius())))
                    .into(imageviewCard)
            }
        }
    }

    override fun getItemCount(): Int = cards.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.viewOverlay.visibility = if (isAllowed(position)) View.GONE else View.VISIBLE
        // The tag remembers the position last loaded, so rebinding the same position, for example
        // after an overlay change, skips a new image request.
        if (previewCard && holder.imageviewCard.tag != position) {
            holder.imageviewCard.tag = position
            GlideApp.with(holder.view)
                .load(cards[position].coverRawId)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(Utils.roundedCornerRadius())))
                .into(holder.imageviewCard)
        }
    }

    override fun getItemId(position: Int): Long = cards[position].coverRawId.toLong()

    fun isAllowed(position: Int) = fullVersion || position < freeCardsCount

    interface OnItemClickListener {
        fun onClick(position: Int, view: View)
    }

    class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val imageviewCard: ImageView = view.findViewById(R.id.imageviewCard)
        val viewOverlay: View = view.findViewById(R.id.viewOverlay)
    }
}
