/*
 * Shows the view model's cards as a swipeable stack whose adapter knows how many cards are free
 * and whether the full version is paid. Changes to paid state update the adapter live. Taps open a
 * card's media through BaseActivity if the adapter allows that position; otherwise they start the
 * full-cardset purchase. The adapter's offset is saved and restored so the stack position survives
 * recreation.
 */
package at.tripwire.cardsetapp.activities

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import at.tripwire.cardsetapp.R
import at.tripwire.cardsetapp.adapters.StackCardAdapter
import com.lorentzos.flingswipe.SwipeFlingAdapterView
import kotlinx.android.synthetic.main.activity_card_stack.*
import kotlinx.coroutines.launch

class CardStackActivity : BaseBillingActivity() {

    companion object {
        private const val EXTRA_ADAPTER_OFFSET = "adapter-offset"
    }

    lateinit var adapter : StackCardAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_stack)

        initParticles(R.id.layoutParticles)

        // If paid has no value yet, the adapter starts locked; the observer below updates it once
        // a value arrives.
        adapter = StackCardAdapter(
            this.baseContext,
            model.cards(),
            model.freeCardsCount(),
            model.paid().value ?: false
        )

        model.paid().observe(this, Observer { paid ->
            adapter.fullVersion = paid
            adapter.notifyDataSetChanged()
        })

        // The saved offset is applied before the adapter is attached to the view.
        savedInstanceState?.let {
            val offset = it.getInt(EXTRA_ADAPTER_OFFSET, 0)
            adapter.increaseOffset(offset)
        }

        // The adapter also handles fling events.
        swipeflingCards.setFlingListener(adapter)
        swipeflingCards.adapter = adapter
        swipeflingCards.setOnItemClickListener(object : SwipeFlingAdapterView.OnItemClickListener {
            override fun onItemClicked(itemPosition: Int, dataObject: Any?) {
                // Tapping a locked card starts the purchase in lifecycleScope, which ties the
                // coroutine to this activity's lifecycle.
                if (adapter.isAllowed(itemPosition)) {
                    this@CardStackActivity.showCardMedia(adapter.getItem(itemPosition))
                } else {
                    // activate full version
                    lifecycleScope.launch {
                        purchaseFullCardset()
                    }
                }
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(EXTRA_ADAPTER_OFFSET, adapter.offset)
    }
}
