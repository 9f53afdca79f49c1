/*
 * Shows a share dialog fragment and exposes what the user picks as an RxJava stream, then a
 * companion transformer turns each pick into a share action. Each Builder constructor chooses a
 * FragmentManager, and the two that take a title also write the Notice into the companion's
 * sharedConfig, which each launcher captures when it is constructed. On subscription,
 * observeResult finds or creates one SnsShareDialog per launcher, attaches a new PublishSubject as
 * its listener, shows it, and relays that subject. When the stream ends or is disposed,
 * sharedConfig is reset, but only if it still holds the captured value. createTransformer
 * flat-maps each KeyedConfig by its key into a share call, or into false for keys other than 1 and
 * 2.
 */
package app.dialog2

import android.os.SystemClock
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.config3.KeyedConfig
import app.config3.Notice
import app.dialog.SnsShareDialog
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer
import io.reactivex.rxjava3.subjects.PublishSubject
import share.ShareUtils

/**
 * 分享弹窗展示辅助类。
 *
 * 使用方法：
 *
 * ```
 * DialogLauncher.Builder(activity, title, config)
 * .build()
 * .observeResult()
 * .subscribe()
 * ```
 */
class DialogLauncher(builder: Builder) {

    /**
     * Taken from the Builder: the activity's supportFragmentManager, the fragment's
     * childFragmentManager, or whatever manager was passed in directly.
     */
    private val fragmentManager: FragmentManager
    private val fragmentProvider: FragmentProvider<SnsShareDialog>
    private val title: String
    /**
     * The launcher's build time in milliseconds, as a string; two launchers built in the same
     * millisecond get the same tag and so find the same dialog through findFragmentByTag.
     */
    private val tag: String
    /**
     * Used only as the seed item that observeResult emits; runDialogFlow ignores its value.
     */
    private val lock = Any()
    /** The shared config in place when this launcher was built. */
    private val config: Notice? = sharedConfig
    /**
     * 展示弹窗并返回其结果流，流结束时清空 [sharedConfig]。
     */
    fun observeResult(): Observable<KeyedConfig> {
        // Wrapping the flow in just plus flatMap delays the fragment lookup and show until
        // subscription, and each new subscription runs the flow again.
        return Observable.just<Any>(lock)
            .flatMap<KeyedConfig> { dataSignal ->
                runDialogFlow(dataSignal)
            }
            .doFinally {
                // sharedConfig lives in the companion, so it is cleared only while it still holds
                // the config captured when this launcher was built.
                if (sharedConfig === config) {
                    sharedConfig = null
                }
            }
    }

    /** [observeResult] typed by what the dialog reports: the chosen [KeyedConfig]s. */
    fun toObservable(): Observable<KeyedConfig> = observeResult().cast(KeyedConfig::class.java)

    /** Shows the dialog and returns its result stream, as observeResult. */
    fun show(): Observable<KeyedConfig> = observeResult()

    /**
     * 展示整体流程
     * 1. 获取弹窗，并和 [FragmentProvider] 缓存关联
     * 2. 为获取到的实例绑定结果流
     * 3. 展示弹窗
     * 4. 返回弹窗的结果流
     */
    private fun runDialogFlow(dataSignal: Any): ObservableSource<KeyedConfig> {
        // The order of the steps below matters: the listener subject must be set before
        // getDismissStream reads it, because that read uses !! and throws if no listener is set.
        val createSubject: (SnsShareDialog) -> Unit = ::createResultSubject
        val show: (SnsShareDialog) -> Unit = ::showFragment
        val getStream: (SnsShareDialog) -> ObservableSource<KeyedConfig> = ::getDismissStream

        // get() runs once per call of this method; since the provider caches, later subscriptions
        // reuse the same dialog and replace its listener with a new subject.
        return Observable.just(fragmentProvider.get())
            // 绑定结果流，
            .doOnNext { snsShareDialog ->
                createSubject(snsShareDialog)
            }
            .doOnNext { shareDialog ->
                show(shareDialog)
            }
            .flatMap { shareDialog: SnsShareDialog ->
                return@flatMap getStream(shareDialog)
            }
    }

    private fun createResultSubject(snsShareDialog: SnsShareDialog) {
        // A PublishSubject passes on only items emitted after subscription; the flatMap in
        // runDialogFlow subscribes to it right after show is called.
        val resultSubject = PublishSubject.create<KeyedConfig>()
        snsShareDialog.setListener(resultSubject)
    }

    /**
     * 展示弹窗「SnsShareDialog」
     */
    private fun showFragment(shareDialog: SnsShareDialog) {
        shareDialog.show(this.fragmentManager, this.tag)
    }

    private fun getDismissStream(dialog: SnsShareDialog): ObservableSource<KeyedConfig> = dialog.getListener()!!

    private fun createFragmentProvider(): FragmentProvider<SnsShareDialog> {
        return object : FragmentProvider<SnsShareDialog> {
            var fragment: SnsShareDialog? = null
            /**
             * Guards the lazy cache, so concurrent get calls on one launcher create or look up the
             * dialog at most once.
             */
            @Synchronized
            override fun get(): SnsShareDialog {
                if (fragment == null) {
                    fragment = findOrCreateFragment()
                }
                return fragment!!
            }
        }
    }

    private fun findOrCreateFragment(): SnsShareDialog {
        // A dialog already registered under this tag is reused as it is, and its arguments are not
        // replaced.
        var fragment: SnsShareDialog? = this.fragmentManager.findFragmentByTag(this.tag) as SnsShareDialog?
        if (fragment == null) {
            fragment = SnsShareDialog()
            fragment.arguments = bundleOf(
                "arg_title" to title
            )
        }

        return fragment
    }

    class Builder {
        /**
         * Only the manager is set here; title is lateinit, so it must be assigned before build(),
         * because init reads it.
         */
        constructor(fragmentManager: FragmentManager) {
            this.fragmentManager = fragmentManager
        }

        constructor(fragmentActivity: FragmentActivity, title: String, config: Notice) : this(fragmentActivity.supportFragmentManager) {
            this.title = title
            // This writes the companion field, so the Builder constructed most recently decides
            // the config that any launcher built afterwards captures.
            sharedConfig = config
        }

        constructor(fragment: Fragment, title: String, config: Notice) : this(fragment.childFragmentManager) {
            this.title = title
            sharedConfig = config
        }

        // 弹窗标题
        internal lateinit var title: String
        internal val fragmentManager: FragmentManager

        fun build(): DialogLauncher {
            return DialogLauncher(this)
        }
    }

    init {// 初始化
        this.fragmentManager = builder.fragmentManager
        this.tag = SystemClock.elapsedRealtime().toString()
        this.fragmentProvider = createFragmentProvider()
        // This read throws UninitializedPropertyAccessException if the Builder's title was never
        // set.
        this.title = builder.title
    }

    /**
     * 弹窗实例提供者，首次获取时查找或创建弹窗并缓存。
     */
    interface FragmentProvider<T> {
        fun get(): T
    }

    /**
     * State here is shared by every launcher in the process and is not tied to any one instance.
     */
    companion object {
        /**
         * 构造 Builder 时传入的分享配置，结果流结束时清空。
         */
        var sharedConfig: Notice? = null

        /** createTransformer under the name that the search tab uses. */
        fun transformer(fragmentActivity: FragmentActivity): ObservableTransformer<KeyedConfig, Any> =
            createTransformer(fragmentActivity)

        /** createTransformer under the names that the share and report screens use. */
        fun bindActivity(fragmentActivity: FragmentActivity) = createTransformer(fragmentActivity)

        fun bindToActivity(fragmentActivity: FragmentActivity) = createTransformer(fragmentActivity)

        fun bindToLifecycle(fragmentActivity: FragmentActivity) = createTransformer(fragmentActivity)

        fun lifecycleTransformer(fragmentActivity: FragmentActivity) = createTransformer(fragmentActivity)

        /**
         * Each upstream KeyedConfig becomes its own inner stream through flatMap, so the results
         * of several share actions can interleave.
         */
        fun createTransformer(fragmentActivity: FragmentActivity): ObservableTransformer<KeyedConfig, Any> {
            return ObservableTransformer { upstream: Observable<KeyedConfig> ->
                transformWithActivity(fragmentActivity, upstream)
            }
        }

        private fun transformWithActivity(fragmentActivity: FragmentActivity, upstream: Observable<KeyedConfig>): ObservableSource<Any> {
            return upstream.flatMap {
                return@flatMap createForType(fragmentActivity, it)
            }
        }

        private fun createForType(fragmentActivity: FragmentActivity, info: KeyedConfig): ObservableSource<Any> {
            val article: Notice = info.config
            // For example, key 1 goes to prepareShareIntent and key 2 to shareWithPermission,
            // while a key of 0 or 3 emits a single false.
            return when (info.key) {
                1 -> {
                    ShareUtils.prepareShareIntent(fragmentActivity, article)
                }
                2 -> {
                    ShareUtils.shareWithPermission(fragmentActivity, article)
                }
                else -> {
                    Observable.just<Any>(false)
                }
            }
        }
    }

}
