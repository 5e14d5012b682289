/*
 * Keeps purchase state in private shared preferences and mirrors the paid flag into LiveData, so
 * observers react when it changes. The LiveData starts from the stored value when the repository
 * is built. The initial-purchase flag is read straight from preferences on each call.
 */
package at.tripwire.cardsetapp

import android.content.Context
import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

class LocalRepository(
        val context: Context
) {
    private val sharedPreferences: SharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    // paid
    private val paidData: MutableLiveData<Boolean> = MutableLiveData(sharedPreferences.getBoolean(SETTING_PAID, false))

    fun paid(paid: Boolean) {
        sharedPreferences.edit().apply {
            putBoolean(SETTING_PAID, paid)
        }.apply()

        // postValue allows calls from any thread. The comparison skips notifying observers when
        // the flag has not changed.
        if (paidData.value != paid) {
            paidData.postValue(paid)
        }
    }

    fun paid(): LiveData<Boolean> = paidData

    // initial purchase-info-check
    fun initialPurchaseInfosLoaded(): Boolean = sharedPreferences.getBoolean(SETTING_INITIAL_PURCHASE_INFOS_LOADED, false)
    fun initialPurchaseInfosLoaded(loaded: Boolean) {
        sharedPreferences.edit().apply {
            putBoolean(SETTING_INITIAL_PURCHASE_INFOS_LOADED, loaded)
        }.apply()
    }

    companion object {
        private const val SETTING_PAID = "paid"
        private const val SETTING_INITIAL_PURCHASE_INFOS_LOADED = "initialPurchaseInfosLoaded"
    }
}
