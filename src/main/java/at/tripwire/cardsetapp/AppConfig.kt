package at.tripwire.cardsetapp

import at.tripwire.cardsetapp.bo.Card
import at.tripwire.cardsetapp.bo.ExpansionFile
import at.tripwire.cardsetapp.utils.MediaType
import at.tripwire.cardsetapp.utils.ViewMode

/**
 * @see [AppConfigImpl]
 */
interface AppConfig {
    /**
     * The list of Cards for this App.
     *
     * @return The list of Cards.
     */
    fun cards(): List<Card>

    /**
     * The view mode for BrowseCards.<br>
     * See the enum for documentation.
     *
     * @return The list view mode.
     */
    fun browseCardsViewMode(): ViewMode

    /**
     * The view mode for DrawCards.<br>
     * See the enum for documentation.
     *
     * @return The list view mode.
     */
    fun drawCardsViewMode(): ViewMode

    /**
     * Defines which kind of media is used for this App.
     *
     * @return The media type.
     */
    fun mediaType(): MediaType

    /**
     * Optional background music.
     *
     * @see backgroundMusicResource
     */
    fun backgroundMusicEnabled(): Boolean

    /**
     * One resource to play
     * as background music.
     *
     * @return The resource id for the background music. Can be null.<br>
     * @see backgroundMusicEnabled
     */
    fun backgroundMusicResource(): Int?

    /**
     * The public key for in-app payments.
     *
     * @return the base 64 public key.
     */
    fun base64PublicKey(): String

    /**
     * Enable a custom font.
     *
     * @return true if custom font should be used.
     */
    fun customFontEnabled(): Boolean

    /**
     * If it should be possible to print cards.
     *
     * @return `true` to allow printing cards.
     */
    fun printingEnabled(): Boolean = true

    /**
     * If you use Google expansion files, specify it here.
     *
     * @return The ExpansionFile or null if app does not depend on expansion files.
     */
    fun expansionFile(): ExpansionFile?

    /**
     * How many cards (first from the list) are available for free.
     */
    fun freeCardsCount(): Int

    /**
     * @return Sku for the full card set.
     */
    fun skuFullCardset(): String
}
