// Stand-in for Anko's toast, startActivity, px2sp, doAsync/uiThread and AlertDialogBuilder (org.jetbrains.anko).
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

fun Context.toast(message: CharSequence) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

fun Context.toast(message: Int) = Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
        AnkoInternals.internalStartActivity(this, T::class.java, params)

fun Context.px2sp(px: Int): Float = px / resources.displayMetrics.scaledDensity

class AnkoAsyncContext<T>(val ref: T)

private val pool = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> = pool.submit(Callable { AnkoAsyncContext(this).task() })

/**
 * Always posts to the main looper and holds the receiver strongly, unlike Anko, which keeps it
 * weakly, skips f once it is collected, and runs f at once on the main thread.
 */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit) {
    Handler(Looper.getMainLooper()).post { f(ref) }
}

class AlertDialogBuilder(context: Context) {
    private val builder = AlertDialog.Builder(context)
    private var dialog: AlertDialog? = null

    fun title(title: CharSequence) { builder.setTitle(title) }
    fun message(message: CharSequence) { builder.setMessage(message) }
    fun cancellable(value: Boolean) { builder.setCancelable(value) }
    fun okButton(f: () -> Unit) { builder.setPositiveButton(android.R.string.ok) { _, _ -> f() } }
    fun cancelButton(f: () -> Unit) { builder.setNegativeButton(android.R.string.cancel) { _, _ -> f() } }
    fun show() { dialog = builder.show() }
    fun dismiss() { dialog?.dismiss() }
}
