// Stand-in for Anko's AnkoInternals.internalStartActivity (org.jetbrains.anko.internals).
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.Serializable

object AnkoInternals {
    fun internalStartActivity(context: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        val intent = Intent(context, activity)
        // Each value is cast to Serializable, so a value that is only Parcelable throws here,
        // unlike Anko, which picks the putExtra overload by type.
        params.forEach { intent.putExtra(it.first, it.second as Serializable?) }
        context.startActivity(intent)
    }
}
