/*
 * Shows the imprint screen with a fixed version label and a purchase button.
 */
package at.tripwire.cardsetapp.activities

import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import at.tripwire.cardsetapp.R
import kotlinx.coroutines.launch

class ImprintActivity : BaseBillingActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_imprint)

        findViewById<TextView>(R.id.textviewAppVersion).text = "1.0.5"
        findViewById<Button>(R.id.buttonPurchase).setOnClickListener {
            // purchaseFullCardset runs in the activity's lifecycleScope, so the coroutine is
            // cancelled when the activity is destroyed.
            lifecycleScope.launch {
                purchaseFullCardset()
            }
        }
    }

}
