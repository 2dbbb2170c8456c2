// Stand-in for Alibaba sign-in's CallbackContext: no sign-in activity results to handle.
package com.ali.auth.third.ui.context

import android.content.Intent

object CallbackContext {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
