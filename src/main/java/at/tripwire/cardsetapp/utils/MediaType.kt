/*
 * Names the media kinds: text, sound, video, or text with video.
 */
package at.tripwire.cardsetapp.utils

enum class MediaType {
    TEXT,
    SOUND,
    VIDEO,
    TEXT_VIDEO
}
