/*
 * Stand-in for the DocumentView library (com.bluejamesbond.text), which no registry serves here.
 * Written from this app's callers: a view, usable from a layout, that shows justified text which
 * scrolls; text is read and set as a CharSequence.
 */
package com.bluejamesbond.text

import android.content.Context
import android.graphics.text.LineBreaker
import android.os.Build
import android.util.AttributeSet
import android.widget.ScrollView
import android.widget.TextView

class DocumentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    private val textView = TextView(context).apply {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            justificationMode = LineBreaker.JUSTIFICATION_MODE_INTER_WORD
        }
    }

    init {
        addView(textView)
    }

    var text: CharSequence
        get() = textView.text
        set(value) {
            textView.text = value
        }
}
