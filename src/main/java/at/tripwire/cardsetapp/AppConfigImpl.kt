/*
 * Answers every AppConfig question with fixed values from a singleton, so all callers read the
 * same configuration without creating an instance. The card list is built once and handed out
 * unchanged; every other setting is a constant function. App.onCreate reads expansionFile,
 * customFontEnabled and backgroundMusicEnabled at start-up, so editing those values changes which
 * start-up steps run.
 */
package at.tripwire.cardsetapp

import at.tripwire.cardsetapp.bo.Card
import at.tripwire.cardsetapp.bo.ExpansionFile
import at.tripwire.cardsetapp.utils.MediaType
import at.tripwire.cardsetapp.utils.ViewMode

/**
 * As a Kotlin object, this is initialised on first access, and the card list below is built at
 * that moment.
 */
object AppConfigImpl : AppConfig {
    /**
     * There are seventy-five cards. Each pairs a raw resource with a title string and a
     * description string that share its number. The interface counts free cards from the head of
     * this list, so with freeCardsCount at 10, cards 1 to 10 are free, and reordering entries
     * changes which cards are free.
     */
    private val cards: List<Card> = listOf(
            Card(R.raw.card_1, R.string.card_1, R.string.card_1_desc),
            Card(R.raw.card_2, R.string.card_2, R.string.card_2_desc),
            Card(R.raw.card_3, R.string.card_3, R.string.card_3_desc),
            Card(R.raw.card_4, R.string.card_4, R.string.card_4_desc),
            Card(R.raw.card_5, R.string.card_5, R.string.card_5_desc),
            Card(R.raw.card_6, R.string.card_6, R.string.card_6_desc),
            Card(R.raw.card_7, R.string.card_7, R.string.card_7_desc),
            Card(R.raw.card_8, R.string.card_8, R.string.card_8_desc),
            Card(R.raw.card_9, R.string.card_9, R.string.card_9_desc),
            Card(R.raw.card_10, R.string.card_10, R.string.card_10_desc),
            Card(R.raw.card_11, R.string.card_11, R.string.card_11_desc),
            Card(R.raw.card_12, R.string.card_12, R.string.card_12_desc),
            Card(R.raw.card_13, R.string.card_13, R.string.card_13_desc),
            Card(R.raw.card_14, R.string.card_14, R.string.card_14_desc),
            Card(R.raw.card_15, R.string.card_15, R.string.card_15_desc),
            Card(R.raw.card_16, R.string.card_16, R.string.card_16_desc),
            Card(R.raw.card_17, R.string.card_17, R.string.card_17_desc),
            Card(R.raw.card_18, R.string.card_18, R.string.card_18_desc),
            Card(R.raw.card_19, R.string.card_19, R.string.card_19_desc),
            Card(R.raw.card_20, R.string.card_20, R.string.card_20_desc),
            Card(R.raw.card_21, R.string.card_21, R.string.card_21_desc),
            Card(R.raw.card_22, R.string.card_22, R.string.card_22_desc),
            Card(R.raw.card_23, R.string.card_23, R.string.card_23_desc),
            Card(R.raw.card_24, R.string.card_24, R.string.card_24_desc),
            Card(R.raw.card_25, R.string.card_25, R.string.card_25_desc),
            Card(R.raw.card_26, R.string.card_26, R.string.card_26_desc),
            Card(R.raw.card_27, R.string.card_27, R.string.card_27_desc),
            Card(R.raw.card_28, R.string.card_28, R.string.card_28_desc),
            Card(R.raw.card_29, R.string.card_29, R.string.card_29_desc),
            Card(R.raw.card_30, R.string.card_30, R.string.card_30_desc),
            Card(R.raw.card_31, R.string.card_31, R.string.card_31_desc),
            Card(R.raw.card_32, R.string.card_32, R.string.card_32_desc),
            Card(R.raw.card_33, R.string.card_33, R.string.card_33_desc),
            Card(R.raw.card_34, R.string.card_34, R.string.card_34_desc),
            Card(R.raw.card_35, R.string.card_35, R.string.card_35_desc),
            Card(R.raw.card_36, R.string.card_36, R.string.card_36_desc),
            Card(R.raw.card_37, R.string.card_37, R.string.card_37_desc),
            Card(R.raw.card_38, R.string.card_38, R.string.card_38_desc),
            Card(R.raw.card_39, R.string.card_39, R.string.card_39_desc),
            Card(R.raw.card_40, R.string.card_40, R.string.card_40_desc),
            Card(R.raw.card_41, R.string.card_41, R.string.card_41_desc),
            Card(R.raw.card_42, R.string.card_42, R.string.card_42_desc),
            Card(R.raw.card_43, R.string.card_43, R.string.card_43_desc),
            Card(R.raw.card_44, R.string.card_44, R.string.card_44_desc),
            Card(R.raw.card_45, R.string.card_45, R.string.card_45_desc),
            Card(R.raw.card_46, R.string.card_46, R.string.card_46_desc),
            Card(R.raw.card_47, R.string.card_47, R.string.card_47_desc),
            Card(R.raw.card_48, R.string.card_48, R.string.card_48_desc),
            Card(R.raw.card_49, R.string.card_49, R.string.card_49_desc),
            Card(R.raw.card_50, R.string.card_50, R.string.card_50_desc),
            Card(R.raw.card_51, R.string.card_51, R.string.card_51_desc),
            Card(R.raw.card_52, R.string.card_52, R.string.card_52_desc),
            Card(R.raw.card_53, R.string.card_53, R.string.card_53_desc),
            Card(R.raw.card_54, R.string.card_54, R.string.card_54_desc),
            Card(R.raw.card_55, R.string.card_55, R.string.card_55_desc),
            Card(R.raw.card_56, R.string.card_56, R.string.card_56_desc),
            Card(R.raw.card_57, R.string.card_57, R.string.card_57_desc),
            Card(R.raw.card_58, R.string.card_58, R.string.card_58_desc),
            Card(R.raw.card_59, R.string.card_59, R.string.card_59_desc),
            Card(R.raw.card_60, R.string.card_60, R.string.card_60_desc),
            Card(R.raw.card_61, R.string.card_61, R.string.card_61_desc),
            Card(R.raw.card_62, R.string.card_62, R.string.card_62_desc),
            Card(R.raw.card_63, R.string.card_63, R.string.card_63_desc),
            Card(R.raw.card_64, R.string.card_64, R.string.card_64_desc),
            Card(R.raw.card_65, R.string.card_65, R.string.card_65_desc),
            Card(R.raw.card_66, R.string.card_66, R.string.card_66_desc),
            Card(R.raw.card_67, R.string.card_67, R.string.card_67_desc),
            Card(R.raw.card_68, R.string.card_68, R.string.card_68_desc),
            Card(R.raw.card_69, R.string.card_69, R.string.card_69_desc),
            Card(R.raw.card_70, R.string.card_70, R.string.card_70_desc),
            Card(R.raw.card_71, R.string.card_71, R.string.card_71_desc),
            Card(R.raw.card_72, R.string.card_72, R.string.card_72_desc),
            Card(R.raw.card_73, R.string.card_73, R.string.card_73_desc),
            Card(R.raw.card_74, R.string.card_74, R.string.card_74_desc),
            Card(R.raw.card_75, R.string.card_75, R.string.card_75_desc)
    )

    /**
     * Every call returns the same list instance. Its declared read-only List type offers callers
     * no way to add or remove cards.
     */
    override fun cards(): List<Card> = cards

    /**
     * Browsing and drawing use the same cover-flow mode. Each screen has its own setting, so
     * either can be changed alone.
     */
    override fun browseCardsViewMode(): ViewMode = ViewMode.COVERFLOW

    override fun drawCardsViewMode(): ViewMode = ViewMode.COVERFLOW

    override fun mediaType(): MediaType = MediaType.TEXT

    override fun base64PublicKey(): String = "YOUR_BASE64_PUBLIC_KEY"

    /**
     * Background music is off here. backgroundMusicResource narrows the interface's Int? return to
     * Nothing?, which can only be null, and App never registers BackgroundMusicCallback.
     */
    override fun backgroundMusicEnabled(): Boolean = false

    override fun backgroundMusicResource(): Nothing? = null

    /**
     * Because this is true, App.onCreate installs the Calligraphy interceptor on every start.
     */
    override fun customFontEnabled(): Boolean = true

    /**
     * Null makes App.onCreate skip deleting the downloads database.
     */
    override fun expansionFile(): ExpansionFile? = null

    /**
     * With 75 cards listed, 10 free leaves 65 behind the full-set purchase.
     */
    override fun freeCardsCount(): Int = 10

    override fun skuFullCardset(): String = "all_cards"
}
