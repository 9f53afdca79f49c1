/*
 * Shows the details of one conference whose id arrives as a fragment argument. It first looks for
 * a scheduled log whose uuid is derived from that id, falls back to a discovered meeting with that
 * id, and closes the fragment if neither exists. Once a source is found, labels are filled,
 * per-object Realm listeners keep them current, and the matching call logs are queried and
 * rendered as rows grouped by date. The join button shows loading while a background request runs,
 * and clicking it hands the conference number to AppLinkHandler. onDestroyView removes every Realm
 * listener and clears the rendered rows.
 */
package app.zalvovo

import account.ConfScheduleApi
import account.NetworkTransformers
import account.ViewClickObservables
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.databinding.DataBindingUtil
import app.callui.util.PhoneNumberFormat
import com.zenrimex.cyvabex.base.BaseLayoutFragment2
import com.zenrimex.cyvabex.calllog.CallLog
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduleUtils
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog
import com.trello.rxlifecycle4.components.support.RxAppCompatActivity
import com.cyvabex.R
import com.cyvabex.databinding.FragmentSupportZalvoVoBinding
import app.databinding.SingleTextBinding
import app.databinding.TextPairBinding
import app.conf2.DiscoverConfLog
import app.errors.ErrorCodeException
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.RealmObjectChangeListener
import io.realm.RealmResults
import io.realm.Sort
import java.text.DateFormat
import app.lifecycle.LifecycleEvent
import app.message.MainRealmHolder
import io.reactivex.rxjava3.core.Observable
import app.system.LocaleUtils
import app.util2.AppLinkHandler
import app.binding2.ViewBindingDelegate

class ZalvoVoFragment : BaseLayoutFragment2(R.layout.fragment_support_conf_detail) {

    companion object {
        /**
         * Bundle key under which newInstance stores the conference id; onCreate reads it back.
         */
        private const val ARG_ID = "arg_id"

        fun newInstance(confId: String): ZalvoVoFragment {
            return ZalvoVoFragment().also { it.arguments = bundleOf(ARG_ID to confId) }
        }
    }

    override fun getClassName() = "ZalvoVoSupportFragment"

    override fun getSupportToolbar() = binding.toolbar

    override fun getSupportHideSoftInput() = false

    override fun getTrackFrom() = "zalvoVo"

    /**
     * Set in onCreate and used by every Realm query, so it must be assigned before the view is
     * created.
     */
    private lateinit var confId: String

    /**
     * At most one of scheduledLog and meeting is assigned per view, because queryMeeting only runs
     * when no scheduled log matched.
     */
    private var scheduledLog: ConfScheduledLog? = null
    private var meeting: DiscoverConfLog? = null
    /**
     * Result sets are kept as fields so onDestroyView can detach their listeners.
     */
    private var scheduledLogResults: RealmResults<ConfScheduledLog>? = null
    private var meetingResults: RealmResults<DiscoverConfLog>? = null
    private var callLogResults: RealmResults<CallLog>? = null
    /**
     * Mirrors the rows currently inside bottomContainer in the same order; updateRecordViews
     * relies on index i here matching child i there.
     */
    private val records = mutableListOf<MeetingRecordItem>()

    private val binding: FragmentSupportZalvoVoBinding by ViewBindingDelegate()
    /**
     * Both formats use the app locale and are built on first use.
     */
    private val dateFormat by lazy { DateFormat.getDateInstance(DateFormat.SHORT, LocaleUtils.getAppLocale()) }
    private val timeFormat by lazy { DateFormat.getTimeInstance(DateFormat.SHORT, LocaleUtils.getAppLocale()) }
    /**
     * Only the listed changed fields are handled; other field changes leave the screen unchanged.
     */
    private val meetingListener by lazy {
        RealmObjectChangeListener<DiscoverConfLog> { meeting, changeSet ->
            changeSet?.changedFields?.forEach {
                when (it) {
                    "chairmanName" -> setChairmanName(meeting.chairmanName)
                    "status" -> setJoinButtonState(isJoinDisabled = meeting.readStatus() == 10)
                }
            }
        }
    }
    private val scheduledLogListener by lazy {
        RealmObjectChangeListener<ConfScheduledLog> { log, changeSet ->
            changeSet?.changedFields?.forEach {
                when (it) {
                    "title" -> setTitle(log.title)
                    "startTime" -> setStartTime(log.startTimeValue)
                    "chairmanName" -> setChairmanName(log.chairmanName)
                    "duration" -> setDuration(log.durationValue)
                    "state" -> setJoinButtonState(isJoinDisabled = log.isFinishedState)
                }
            }
        }
    }
    private val callLogListener by lazy {
        OrderedRealmCollectionChangeListener<RealmResults<CallLog>> { t, changeSet ->
            // Skip change sets that neither insert nor delete rows
            if (changeSet.state != OrderedCollectionChangeSet.State.INITIAL &&
                changeSet.insertionRanges.isEmpty() && changeSet.deletionRanges.isEmpty()
            ) {
                return@OrderedRealmCollectionChangeListener
            }
            renderRecords(t!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the fragment was not created through newInstance.
        confId = requireArguments().getString(ARG_ID)!!
    }

    override fun onDestroyView() {
        // Every listener registered on result sets and objects is detached, so no callback touches
        // the binding after the view is gone. Clearing records lets a recreated view rebuild all
        // rows.
        scheduledLogResults?.removeAllChangeListeners()
        meetingResults?.removeAllChangeListeners()
        scheduledLog?.removeAllChangeListeners()
        meeting?.removeAllChangeListeners()
        callLogResults?.removeAllChangeListeners()
        records.clear()
        super.onDestroyView()
    }

    override fun onViewCreatedSupport(view: View, savedInstanceState: Bundle?) {
        super.onViewCreatedSupport(view, savedInstanceState)
        // The callback receives true when either source was found; false leads loadCallLogs to pop
        // the fragment.
        observeScheduledLog {
            loadCallLogs(it)
        }
    }

    private fun observeScheduledLog(callback: (Boolean) -> Unit) {
        queryScheduledLog { success ->
            if (success) {
                callback(true)
            } else {
                queryMeeting {
                    callback(it)
                }
            }
        }
    }

    private fun queryScheduledLog(callback: (Boolean) -> Unit) {
        val realm = MainRealmHolder.obtainMainRealm()
        // Matches on a uuid derived from confId, unlike queryMeeting, which matches the raw id.
        val results = realm.where(ConfScheduledLog::class.java)
            .equalTo("uuid", DiscoverConfLog.toUuid(confId))
            .findAllAsync()
        results.addChangeListener { results, changeSet ->
            if (changeSet.state != OrderedCollectionChangeSet.State.INITIAL) {
                return@addChangeListener
            }
            // The field already holds this same result set by the time the async callback runs, so
            // this makes the listener fire once.
            scheduledLogResults?.removeAllChangeListeners()
            if (results.isEmpty()) {
                callback(false)
                return@addChangeListener
            }
            // Only the first match is shown if several logs share the uuid.
            val log = results[0]!!
            log.addChangeListener(scheduledLogListener)
            scheduledLog = log
            setTitle(log.title)
            setStartTime(log.startTimeValue)
            setChairmanName(log.chairmanName)
            setConfNumber(log.confNumber)
            setDuration(log.durationValue)
            prepareScheduledLogJoin(log)
            callback(true)
        }
        // Assigned after the listener is attached; the INITIAL callback is delivered
        // asynchronously, so it still sees this field set.
        this.scheduledLogResults = results
    }

    private fun setTitle(title: String) {
        binding.labelFive.text = title
    }

    private fun setStartTime(startTime: Long) {
        binding.labelFour.text = ConfScheduleUtils.formatDateTimeMinutes(startTime)
    }

    private fun setConfNumber(confNumber: String) {
        binding.labelThree.text = PhoneNumberFormat.format(confNumber)
    }

    private fun setChairmanName(chairmanName: String) {
        binding.labelTwo.text = chairmanName
    }

    /**
     * Runs the scheduled conference request while the join button shows loading; errors are ignored.
     */
    private fun prepareScheduledLogJoin(log: ConfScheduledLog) {
        // A finished log disables joining and skips the network pipeline.
        if (log.isFinishedState) {
            setJoinButtonState(isJoinDisabled = true)
            return
        }
        // Errors are swallowed so the stream completes empty. doFinally stops the loading
        // indicator on completion, error or disposal at DESTROY_VIEW; the isLoading check avoids
        // stopping it twice when setJoinButtonState already did.
        ConfScheduleUtils.runCreatePipeline(requireContext(), log)
            .onErrorResumeWith(Observable.empty<Any>())
            .doOnSubscribe {
                binding.plbJoinBtn.startLoading()
            }
            .doFinally {
                if (binding.plbJoinBtn.isLoading) {
                    binding.plbJoinBtn.stopLoading()
                }
            }
            .compose(bindUntilEvent<Any>(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun queryMeeting(callback: (Boolean) -> Unit) {
        // Queried only after no scheduled log matched; it uses the same one-shot INITIAL pattern
        // as queryScheduledLog.
        val results = MainRealmHolder.obtainMainRealm().where(DiscoverConfLog::class.java)
            .equalTo("id", confId)
            .findAllAsync()
        results.addChangeListener { t, changeSet ->
            if (changeSet.state != OrderedCollectionChangeSet.State.INITIAL) {
                return@addChangeListener
            }
            meetingResults?.removeAllChangeListeners()
            if (t.isEmpty()) {
                callback(false)
                return@addChangeListener
            }
            val meeting = t[0]!!
            meeting.addChangeListener(meetingListener)
            this.meeting = meeting
            setTitle(getString(R.string.conf_detail_title, meeting.readCreatorName()))
            setStartTime(meeting.readCreateTime())
            setChairmanName(meeting.chairmanName)
            setConfNumber(meeting.confNumber)
            // Discovered meetings show no duration, and meetingListener has no duration case.
            binding.durationContainer.isGone = true
            updateJoinButton(meeting)
            callback(true)
        }
        meetingResults = results
    }

    private fun updateJoinButton(meeting: DiscoverConfLog) {
        if (meeting.readStatus() == 10) {
            setJoinButtonState(isJoinDisabled = true)
            return
        }

        // The seed value only starts the chain so that the delay transformer runs before the
        // status request; the emitted status itself is never consumed.
        Observable.just(false)
            .compose(NetworkTransformers.applyDelay())
            .flatMap {
                ConfScheduleApi.queryMeetingStatus(meeting.confNumber)
            }
            .onErrorResumeNext { e ->
                // Error code 15 stores status 10 for this meeting locally
                if (e is ErrorCodeException && e.reason == 15) {
                    // The id is read before the transaction, which fetches its own instance by id
                    // and writes status 10 only if the row still exists.
                    val id = meeting.readLogId()
                    MainRealmHolder.obtainMainRealm().executeTransaction {
                        val meeting = it.where(DiscoverConfLog::class.java)
                            .equalTo("id", id)
                            .findFirst()
                        meeting?.writeStatus(10)
                    }
                }
                // Every error, including code 15, ends the stream empty, so doFinally still clears
                // the loading indicator.
                Observable.empty()
            }
            .doOnSubscribe {
                binding.plbJoinBtn.startLoading()
            }
            .doFinally {
                if (binding.plbJoinBtn.isLoading) {
                    binding.plbJoinBtn.stopLoading()
                }
            }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
    }
    
    private fun setDuration(duration: Int) {
        binding.labelOne.let {
            val text = ConfScheduleUtils.formatDurationMinutes(requireContext(), duration)
            it.text = text
        }
    }

    private fun setJoinButtonState(isJoinDisabled: Boolean) {
        binding.plbJoinBtn.let {
            // Any running loading indicator is stopped before the enabled state and the label are
            // set.
            if (it.isLoading) {
                it.stopLoading()
            }
            it.isEnabled = !isJoinDisabled
            it.text = getString(if (isJoinDisabled) R.string.conf_detail_join_disabled else R.string.conf_detail_join)
        }
    }

    private fun loadCallLogs(success: Boolean) {
        if (!success) {
            // Neither source exists for this id, so the fragment is closed and no call logs are
            // queried.
            pop()
            return
        }
        val realm = MainRealmHolder.obtainMainRealm()
        // Only video and audio call logs whose uid equals the conference id are shown, newest
        // first.
        val results = realm.where(CallLog::class.java)
            .equalTo("uid", confId)
            .`in`("type", arrayOf("VideoCall", "AudioCall"))
            .sort("timestamp", Sort.DESCENDING)
            .findAllAsync()
        results.addChangeListener(callLogListener)
        this.callLogResults = results

        // The click subscription exists only once a source was found; the scheduled log's number
        // wins over the meeting's, and nothing happens if neither is set.
        ViewClickObservables.throttledClicks(binding.plbJoinBtn)
            .doOnNext {
                val number = scheduledLog?.confNumber ?: meeting?.confNumber
                number?.let {
                    AppLinkHandler.copyConfNumber(requireActivity() as RxAppCompatActivity, it)
                }
            }
            .compose(bindUntilEvent(LifecycleEvent.DESTROY_VIEW))
            .subscribe()
    }

    private fun renderRecords(callLogs: List<CallLog>) {
        val newRecords = buildRecordItems(callLogs)
        updateRecordViews(newRecords)
    }

    private fun buildRecordItems(callLogs: List<CallLog>): List<MeetingRecordItem> {
        val items = mutableListOf<MeetingRecordItem>()
        if (callLogs.isEmpty()) return items
        // Logs arrive newest first, so a date header is added whenever the formatted date changes.
        // For example, two calls on day D1 followed by one on day D2 give five items: D1, call,
        // call, D2, call.
        var lastDate: String? = null
        callLogs.forEach { callLog ->
            val date = dateFormat.format(callLog.timestamp)
            if (date != lastDate) {
                items += MeetingRecordItem(MeetingRecordItem.TYPE_DATE, date)
                lastDate = date
            }
            val time = timeFormat.format(callLog.timestamp)
            // States 0 and 4 produce the not-joined text; every other state produces the joined
            // text.
            val status = if (callLog.state != 0 && callLog.state != 4) {
                getString(R.string.conf_record_joined)
            } else {
                getString(R.string.conf_record_not_joined)
            }
            items += MeetingRecordItem(MeetingRecordItem.TYPE_CALL, date, time, status)
        }
        return items
    }

    private fun updateRecordViews(newRecords: List<MeetingRecordItem>) {
        if (newRecords.isEmpty()) {
            records.clear()
            binding.meetingRecordCardView.isGone = true
            return
        }
        // Rebuilds every view when nothing is shown yet or when the old rows are not an ordered
        // subsequence of the new ones, as after a deletion.
        if (records.isEmpty() || !isSubsequence(records, newRecords)) {
            binding.bottomContainer.removeAllViews()
            binding.meetingRecordCardView.isVisible = true
            records.clear()
            records.addAll(newRecords)
            records.forEach {
                binding.bottomContainer.addView(createRecordView(it, layoutInflater))
            }
            return
        }
        // Otherwise, each new item that differs from the one at the same index is inserted there
        // in both records and the container. For example, records [D1, c2] and new [D1, c3, c2]
        // insert c3 at index 1, after which c2 lines up.
        var index = 0
        newRecords.forEach {
            if (it != records.getOrNull(index)) {
                records.add(index, it)
                binding.bottomContainer.addView(createRecordView(it, layoutInflater), index)
            }
            index++
        }
    }

    private fun isSubsequence(sub: List<MeetingRecordItem>, full: List<MeetingRecordItem>): Boolean {
        // Greedy two-pointer walk: i advances only when the next element of full equals sub[i].
        // With full [a, b, c], sub [a, c] reaches i=2 and is true, while sub [c, a] stops at i=1
        // and is false.
        var i = 0
        full.forEach { if (i < sub.size && it == sub[i]) i++ }
        return i == sub.size
    }

    private fun createRecordView(item: MeetingRecordItem, inflater: LayoutInflater): View {
        // Date items become single-text rows; call items become text pairs with the time as
        // subtitle and the status as title. Views are inflated without a parent, and addView
        // attaches them.
        return if (item.type == MeetingRecordItem.TYPE_DATE) {
            DataBindingUtil.inflate<SingleTextBinding>(inflater, R.layout.single_text, null, false).also {
                it.text.text = item.date
            }.root
        } else {
            DataBindingUtil.inflate<TextPairBinding>(inflater, R.layout.text_pair, null, false).also {
                it.subtitleView.text = item.time
                it.titleView.text = item.status
            }.root
        }
    }
}
