package at.tripwire.cardsetapp.activities

import android.os.Bundle
import at.tripwire.cardsetapp.R

/**
 * Shows how to browse, draw and unlock cards.
 */
class InstructionsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_instructions)
    }
}
