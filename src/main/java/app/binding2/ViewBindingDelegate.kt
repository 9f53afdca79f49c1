/*
 * Lazily binds a Fragment's existing view with data binding on the first property read and returns
 * the cached binding until the view lifecycle is destroyed. The first read registers an observer
 * on the view lifecycle owner. On destroy, the observer removes itself and clears the cache, so a
 * read after a new view is created binds again.
 */
package app.binding2

import android.os.Handler
import android.os.Looper
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class ViewBindingDelegate<T : ViewDataBinding> : ReadOnlyProperty<Any, T> {

    private var binding: T? = null
    private val lifecycleObserver = BindingLifecycleObserver()

    fun getBinding(thisRef: Fragment, property: KProperty<*>): T {
        // A cached binding short-circuits, so the observer is added only once per view lifecycle.
        binding?.also { return it }
        val viewLifecycleOwner = thisRef.viewLifecycleOwner
        viewLifecycleOwner.lifecycle.addObserver(lifecycleObserver)
        val view = thisRef.requireView()
        // The `!!` throws if the view's layout is not a data-binding layout.
        val ret = DataBindingUtil.bind<T>(view)!!
        binding = ret
        return ret
    }

    private inner class BindingLifecycleObserver : DefaultLifecycleObserver {

        private val handler = Handler(Looper.getMainLooper())

        override fun onDestroy(owner: LifecycleOwner) {
            owner.lifecycle.removeObserver(this)
            // Clearing is posted rather than done at once, so reads later in the same destroy pass
            // still get the old binding.
            handler.post { binding = null }
        }
    }

    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        // The cast throws ClassCastException if the delegate is used on a non-Fragment.
        return getBinding(thisRef as Fragment, property)
    }

}
