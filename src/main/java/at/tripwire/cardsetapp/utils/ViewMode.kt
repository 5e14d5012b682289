/*
 * Names the two layouts for showing cards: cover flow or stack.
 */
package at.tripwire.cardsetapp.utils

enum class ViewMode {
    COVERFLOW, STACK
}
