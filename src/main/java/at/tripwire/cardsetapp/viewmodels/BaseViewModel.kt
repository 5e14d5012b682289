/*
 * Gives the UI the card-set settings read from AppConfigImpl and the purchase state kept in a
 * LocalRepository. The config getters pass straight through on each call. The paid flag is written
 * with paid(Boolean) and observed through the LiveData that paid() returns.
 */
package at.tripwire.cardsetapp.viewmodels

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import at.tripwire.cardsetapp.AppConfigImpl
import at.tripwire.cardsetapp.LocalRepository
import at.tripwire.cardsetapp.bo.Card
import at.tripwire.cardsetapp.bo.ExpansionFile
import at.tripwire.cardsetapp.utils.MediaType
import at.tripwire.cardsetapp.utils.ViewMode

class BaseViewModel(app: Application) : AndroidViewModel(app) {
    private val appConfig = AppConfigImpl

    /**
     * Built from the application context, so the repository holds no activity while the view model
     * outlives screen recreation.
     */
    private val repository = LocalRepository(app.applicationContext)

    fun cards(): List<Card> {
        return appConfig.cards()
    }

    /**
     * Indexes the full card list directly, so position must lie in 0 until cards().size or the
     * access throws.
     */
    fun card(position: Int): Card {
        return appConfig.cards()[position]
    }

    fun freeCardsCount(): Int {
        return appConfig.freeCardsCount()
    }

    fun browseCardsViewMode(): ViewMode {
        return appConfig.browseCardsViewMode()
    }

    fun drawCardsViewMode(): ViewMode {
        return appConfig.drawCardsViewMode()
    }

    fun mediaType(): MediaType {
        return appConfig.mediaType()
    }

    fun expansionFile(): ExpansionFile? {
        return appConfig.expansionFile()
    }

    fun skuFullCardset(): String {
        return appConfig.skuFullCardset()
    }

    fun printingEnabled(): Boolean {
        return appConfig.printingEnabled()
    }

    fun paid(paid: Boolean) {
        repository.paid(paid)
    }

    fun paid(): LiveData<Boolean> {
        return repository.paid()
    }

    fun initialPurchaseInfosLoaded(loaded: Boolean) {
        repository.initialPurchaseInfosLoaded(loaded)
    }

    /**
     * Returns a plain Boolean rather than LiveData, so callers read the current value once and are
     * not told of later changes.
     */
    fun initialPurchaseInfosLoaded(): Boolean {
        return repository.initialPurchaseInfosLoaded()
    }
}
