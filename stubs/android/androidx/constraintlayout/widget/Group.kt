/*
 * Unlike the real Group, which is a View that toggles views it references by id, this holds and
 * lays out its children.
 */
package androidx.constraintlayout.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * Stand-in for ConstraintLayout's Group, which ships only as an AAR: a plain vertical container
 * whose visibility hides the views it holds.
 */
class Group(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    init {
        orientation = VERTICAL
    }
}
