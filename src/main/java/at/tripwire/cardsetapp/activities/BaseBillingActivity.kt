package at.tripwire.cardsetapp.activities

import android.os.Bundle
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Connects to the billing service and keeps the model's paid state in line with the purchase of the
 * full card set. Only a purchased skuFullCardset sets it to true, and a failed query leaves it alone.
 */
open class BaseBillingActivity : BaseActivity(), PurchasesUpdatedListener, BillingClientStateListener {

    private lateinit var billingClient: BillingClient
    private var initialPurchaseInfosHandled = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        billingClient = BillingClient.newBuilder(this)
            .setListener(this)
            .enablePendingPurchases()
            .build()
        billingClient.startConnection(this)
    }

    override fun onDestroy() {
        billingClient.endConnection()
        super.onDestroy()
    }

    /**
     * Called once, the first time the purchase info is settled (queried, or found unavailable) while
     * it had never been loaded before.
     */
    open fun initialPurchaseInfosLoaded() {
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            runOnUiThread { purchaseInfosSettled(false) }
            return
        }
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { result, purchases ->
            val queried = result.responseCode == BillingClient.BillingResponseCode.OK
            if (queried) {
                model.paid(handlePurchases(purchases))
            }
            runOnUiThread { purchaseInfosSettled(queried) }
        }
    }

    override fun onBillingServiceDisconnected() {
        runOnUiThread { purchaseInfosSettled(false) }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && handlePurchases(purchases)) {
            model.paid(true)
        }
    }

    suspend fun purchaseFullCardset() {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(listOf(model.skuFullCardset()))
            .setType(BillingClient.SkuType.INAPP)
            .build()
        val skuDetails = suspendCoroutine<List<SkuDetails>?> { continuation ->
            billingClient.querySkuDetailsAsync(params) { _, details -> continuation.resume(details) }
        }
        skuDetails?.firstOrNull { it.sku == model.skuFullCardset() }?.let {
            billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(it).build())
        }
    }

    /**
     * @return true when the full card set is among the purchases and purchased; it is acknowledged
     * if it was not yet.
     */
    private fun handlePurchases(purchases: List<Purchase>?): Boolean {
        val purchase = purchases?.firstOrNull {
            model.skuFullCardset() in it.skus && it.purchaseState == Purchase.PurchaseState.PURCHASED
        } ?: return false
        if (!purchase.isAcknowledged) {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            billingClient.acknowledgePurchase(params) { }
        }
        return true
    }

    private fun purchaseInfosSettled(queried: Boolean) {
        val firstLoad = !model.initialPurchaseInfosLoaded()
        if (queried) {
            model.initialPurchaseInfosLoaded(true)
        }
        if (firstLoad && !initialPurchaseInfosHandled) {
            initialPurchaseInfosHandled = true
            initialPurchaseInfosLoaded()
        }
    }
}
