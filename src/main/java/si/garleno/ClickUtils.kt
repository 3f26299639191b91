/*
 * Disables the given view, then re-enables it 2000 ms later through a posted runnable; null is
 * ignored.
 */
package si.garleno

import android.view.View

class ClickUtils {
    companion object {
        @JvmStatic
        fun preventTwoClick(view: View?) {
            view?.let {
                it.isEnabled = false
                it.postDelayed({ it.isEnabled = true }, 2000)
            }
        }
    }
}
