/*
 * Records an expansion file's kind, version code and size in bytes.
 */
package at.tripwire.cardsetapp.bo

data class ExpansionFile(val mainFile: Boolean, val versionCode: Int, val size: Long)
