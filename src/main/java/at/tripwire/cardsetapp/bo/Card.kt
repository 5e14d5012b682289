/*
 * Describes one card by its cover and title resource ids plus its media, which is either a
 * resource id or a filename. The two constructors decide which, and record the choice in
 * expansionFile.
 */
package at.tripwire.cardsetapp.bo

open class Card {

    val coverRawId: Int
    val titleStringId: Int
    val expansionFile: Boolean
    val mediaId: Int?
    val mediaFilename: String?
    val additionalMediaId: Int?
    val additionalMediaFilename: String?

    constructor(coverRawId: Int, titleStringId: Int, mediaId: Int, additionalMediaId: Int? = null,
                additionalMediaFilename: String? = null) {
        this.coverRawId = coverRawId
        this.titleStringId = titleStringId
        // Media comes from a resource id, so there is no filename. Only this form can carry an
        // additional media entry.
        this.expansionFile = false
        this.mediaId = mediaId
        this.mediaFilename = null
        this.additionalMediaId = additionalMediaId
        this.additionalMediaFilename = additionalMediaFilename
    }

    constructor(coverRawId: Int, titleStringId: Int, mediaFilename: String) {
        this.coverRawId = coverRawId
        this.titleStringId = titleStringId
        // Media is looked up by filename, so every id field stays null.
        this.expansionFile = true
        this.mediaId = null
        this.mediaFilename = mediaFilename
        this.additionalMediaId = null
        this.additionalMediaFilename = null
    }
}
