/*
 * Serves as the app's main menu: each tapped view opens another activity. Info and instructions go
 * to fixed screens, while the two card entries go through showCards. The card screen is picked
 * from a view mode read from the model, so browsing and drawing can use different layouts.
 */
package at.tripwire.cardsetapp.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import at.tripwire.cardsetapp.R
import at.tripwire.cardsetapp.utils.ViewMode

class MenuActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_menu)
        initParticles(R.id.layoutParticles)

        findViewById<View>(R.id.imageviewInfo).setOnClickListener {
            Intent(this, ImprintActivity::class.java).also { startActivity(it) }
        }
        findViewById<View>(R.id.textviewInstructions).setOnClickListener {
            Intent(this, InstructionsActivity::class.java).also { startActivity(it) }
        }
        findViewById<View>(R.id.textviewBrowseCards).setOnClickListener {
            showCards(model.browseCardsViewMode(), true)
        }
        findViewById<View>(R.id.textviewDrawCards).setOnClickListener {
            showCards(model.drawCardsViewMode(), false)
        }
    }

    /**
     * Browsing passes preview true and drawing passes false. Only the carousel receives that flag
     * as an extra; the stack screen is started with no extras.
     */
    private fun showCards(viewMode: ViewMode, preview: Boolean) {
        val intent = when (viewMode) {
            ViewMode.COVERFLOW -> Intent(this, CardCarouselActivity::class.java).apply {
                putExtra(CardCarouselActivity.EXTRA_PREVIEW_CARD, preview)
            }
            ViewMode.STACK -> Intent(this, CardStackActivity::class.java)
        }
        startActivity(intent)
    }
}
