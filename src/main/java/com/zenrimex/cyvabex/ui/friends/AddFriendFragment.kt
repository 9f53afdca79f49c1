/*
 * Runs the add-friend flow for a Person and turns its outcome into an integer result code.
 * addFriend picks a path in checkParentalThenAdd: a direct add (buildAddFlow), a request forwarded
 * to a parent friend (addFriendFlow), or a parental-control approval followed by the direct add.
 * The direct add checks the buddy relation and the target's properties to choose between an
 * immediate add, a rejection, or the send-request screen; that screen's result comes back through
 * onActivityResult and EventBus. Every path uses this fragment to show dialogs and calls
 * asyncStart/asyncEnd around the network work.
 */
package com.zenrimex.cyvabex.ui.friends

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import account.BuddyRelationRx
import account.EventBus
import account.NetworkTransformers
import account.Pair as ResultPair
import app.analytics.events.AddFriendTracker
import app.group.MessageSender
import com.zenrimex.cyvabex.base.BaseActivity
import com.zenrimex.cyvabex.bean.UserPropQueryInfo
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager
import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogCustomPanelFunction
import com.zenrimex.cyvabex.friend.ServerFriend
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.im.sensitivity.JTIMParentalControlUserDataBean
import com.zenrimex.cyvabex.model.Person
import app.databinding.LottiePathBinding
import app.dialog2.ConfirmDialog
import app.errors.ErrorCodeException
import app.friend2.FriendOps
import json.JsonParser
import app.lifecycle.LifecycleFragment
import app.message.MainRealmHolder
import org.json.JSONArray
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import res.R
import app.util2.ActivityUtil
import app.util2.MessageUtils
import app.util2.CountryCodes as ServerConstants
import app.util2.StoreChannel
import app.vip.VipGate
import io.reactivex.rxjava3.exceptions.Exceptions

class AddFriendFragment : LifecycleFragment() {

  /**
   * Carries the code read in onActivityResult to the flow in fetchUserProp that is waiting on
   * EventBus for one such event.
   */
  class ActivityResultEvent(val resultCode: Int)

  companion object FriendAddTracker {

    /** The tracker itself, as Java callers reach it. */
    @JvmField
    val tracker: FriendAddTracker = this

    /**
     * Maps a result code to its analytics label; any code not listed, such as 0 or -4, is reported
     * as "cancel".
     */
    fun resultLabel(resultCode: Int): String {
      return when (resultCode) {
        -3 -> "pending"
        -2 -> "blockFrom"
        -1 -> "fail"
        1 -> "ok"
        2 -> "waiting"
        3 -> "parent"
        else -> "cancel"
      }
    }

    /**
     * Reports the outcome using the origin keys stored in person.userInfo; only arg_from and
     * arg_from_path are normalized, and the page values go through unchanged.
     */
    fun trackResult(person: Person, resultCode: Int) {
      val from = ServerConstants.normalize(person.userInfo["arg_from"] as String?)
      val fromPath = ServerConstants.normalize(person.userInfo["arg_from_path"] as String?)
      val result = resultLabel(resultCode)
      val fromPage = person.userInfo["arg_from_page"] as String?
      val fromPreviousPage = person.userInfo["arg_previous_page"] as String?
      AddFriendTracker.trackAddFriendResult(
          from, fromPath,
          result, fromPage, fromPreviousPage
      )
    }

    fun trackFromSource(person: Person) {
      val from = ServerConstants.normalize(person.userInfo["arg_from"] as String?)
      val fromPath = ServerConstants.normalize(person.userInfo["arg_from_path"] as String?)
      val fromPage = person.userInfo["arg_from_page"] as String?
      val fromPreviousPage = person.userInfo["arg_previous_page"] as String?
      AddFriendTracker.trackAddFriend(
          from, fromPath,
          fromPage, fromPreviousPage
      )
    }

    /**
     * Tracks the attempt, checks the relation and properties under the network transformer, and
     * turns errors into codes. It then calls asyncEnd and records the result before any hint is
     * shown. If the subscriber disposes early, result 0 ("cancel") is tracked as well.
     */
    private fun buildAddFlow(
        person: Person, asyncStart: () -> Unit, fragment: AddFriendFragment,
        asyncEnd: () -> Unit
    ): Observable<Int> {
      return Observable
          .just(person.uid)
          .doOnNext {
            asyncStart()
            // 统计
            trackFromSource(person)
          }.compose(
              NetworkTransformers.create()
          )
          .flatMap { fetchUserProp(person, fragment, it) }
          .onErrorReturn { errorToCode(it) }
          .doOnNext { recordAddResult(asyncEnd, it, person) }
          .flatMap { showResultHint(person, fragment, it) }
          .doOnDispose { trackResult(person, 0) }
    }

    /**
     * Queries the relation and three properties at the same time and combines them with zip. A
     * relation type of 13 always takes the plain add path. Otherwise the result depends on whether
     * either side is a kids app. Example: neither side is kids, blockStrangers is "1", and
     * arg_from appears in blockAddingFroms, so the result is -2 and no request is sent.
     */
    private fun fetchUserProp(
        person: Person,
        fragment: AddFriendFragment,
        uid: String
    ): Observable<Int> {
      val relationResult = BuddyRelationRx.checkBuddyRelation(uid)
      val keys = JSONArray().apply {
        put("blockStrangers")
        put("blockAddingFroms")
        put("app")
      }
      val propResult = BuddyRelationRx.queryBuddyProperty(uid, keys.toString())
          .map { JsonParser.fromJson(it, UserPropQueryInfo::class.java) }
      return Observable.zip(
          relationResult,
          propResult,
          { relationType: Int, queryInfo: UserPropQueryInfo ->
            ResultPair(relationType, queryInfo)
          })
          .flatMap { pair ->
            val relationType = pair.first
            val propResult = pair.second
            val isKids = StoreChannel.isKidsMode()
            // 未知包名按儿童版处理
            val kidsApp = propResult.mtcBuddyPropertyKey.packageName?.contains("kids") ?: true
            // With relation 13, the first argument to requestAddFriend is true only when this app
            // or the target is in kids mode, which is the opposite of the adult-to-adult branch
            // below.
            if (relationType != 13) {
              if (!isKids && !kidsApp) {
                // When strangers are not blocked, the add succeeds or fails directly and gives 1
                // or -1.
                if (propResult.mtcBuddyPropertyKey.blockStrangers != "1") {
                  FriendOps.requestAddFriend(person, true, "FriendStartChatting")
                      .map { b -> if (b) 1 else -1 }
                } else {
                  val fromArg = person.userInfo["arg_from"] as String?
                  if (fromArg != null && !fromArg.isBlank()) {
                    val blockAddingFroms = propResult.mtcBuddyPropertyKey.blockAddingFroms
                    if (blockAddingFroms != null && blockAddingFroms.contains(fromArg)) {
                      return@flatMap Observable.just(-2)
                    }
                  }
                  // 打开发送好友申请页面，等待其返回结果
                  Observable.just(true)
                      .doOnSubscribe {
                        // The activity is started in doOnSubscribe, before the EventBus
                        // subscription in the next flatMap. The result only arrives after the user
                        // returns, so it is still caught. take(1) ends the wait after the first
                        // event.
                        BaseActivity.launchForResult(
                            fragment,
                            SendFriendRequestActivity.createIntent(fragment.requireContext(), person),
                            1
                        )
                      }
                      .flatMap { EventBus.toObservable(ActivityResultEvent::class.java).take(1) }
                      .map { event -> event.resultCode }
                }
              } else {
                // String?.toBoolean() is true only for "true" (case-insensitive), so a missing key
                // counts as false.
                val ignoreWaiting = (person.userInfo["arg_ignore_waiting"] as String?).toBoolean()
                // A waiting request is used when the target is a kids app or blocks strangers,
                // unless arg_ignore_waiting is set. A successful waiting request gives 2 instead
                // of 1, which shows the waiting dialog later.
                val friendAction =
                  if (!ignoreWaiting && (kidsApp || propResult.mtcBuddyPropertyKey.blockStrangers == "1")) {
                    "FriendWaiting"
                  } else {
                    "FriendRequest"
                  }
                FriendOps.requestAddFriend(person, false, friendAction)
                    .map { isAddOk ->
                      if (isAddOk) {
                        if (friendAction == "FriendWaiting") 2 else 1
                      } else {
                        -1
                      }
                    }
              }
            } else {
              FriendOps.requestAddFriend(person, isKids || kidsApp, "FriendStartChatting")
                  .map { b -> if (b) 1 else -1 }
            }
          }
    }

    /**
     * Error reason 2005 becomes -4, which shows the "not allowed" dialog; every other reason
     * becomes -1, which shows the generic failure dialog.
     */
    private fun errorToCode(it: Throwable): Int {
      var errorCode: Int
      when ((it as ErrorCodeException).reason) {
        2005 -> {
          errorCode = -4
        }
        else -> {
          errorCode = -1
        }
      }
      return errorCode
    }

    private fun recordAddResult(
        asyncEnd: () -> Unit,
        resultCode: Int,
        person: Person
    ) {
      // asyncEnd runs here, before showResultHint, so the progress UI closes before any dialog
      // opens.
      asyncEnd()
      trackResult(person, resultCode)
    }

    /**
     * When arg_skip_hint is true, no UI is shown and the code is passed through. Otherwise each
     * code gets its own message. Every dialog maps back to the original code, so which button the
     * user pressed is ignored.
     */
    private fun showResultHint(
        person: Person,
        fragment: AddFriendFragment, resultCode: Int
    ): ObservableSource<Int> {
      val skipHint =
        (person.userInfo["arg_skip_hint"] as String?).toBoolean()
      if (skipHint) {
        return Observable.just(resultCode)
      } else {
        return when (resultCode) {
          // The toast appears only when this inner observable is subscribed, that is, when the
          // outer flatMap reaches it.
          1 -> Observable
              .just(resultCode)
              .doOnSubscribe { showRequestHint(fragment, person) }
          2 -> ConfirmDialog.Builder(fragment)
              .setCustomPanelFunction(object : ConfirmDialogCustomPanelFunction() {
                override fun createView(): View {
                  // The lottie_path layout is inflated without a parent and shows the person's
                  // display name in its path field.
                  val binding = DataBindingUtil.inflate<ViewDataBinding>(
                      fragment.layoutInflater,
                      R.layout.lottie_path, null, false
                  ) as LottiePathBinding
                  binding.path = person.displayName
                  return binding.root
                }
              })
              .setConfirmText(fragment.getString(R.string.got_it))
              .build()
              .observe()
              .map { resultCode }
          -2 -> ConfirmDialog.Builder(fragment)
              .setTitle(fragment.getString(R.string.add_friend_failed))
              .setMessage(
                  fragment.getString(
                      R.string.add_friend_blocked_source,
                      person.displayName, person.displayName
                  )
              )
              .setConfirmText(fragment.getString(R.string.ok))
              .build()
              .observe()
              .map { resultCode }
          -4 -> ConfirmDialog.Builder(fragment)
              .setTitle(fragment.getString(R.string.add_friend_failed))
              .setMessage(fragment.getString(R.string.add_friend_not_allowed))
              .setConfirmText(fragment.getString(R.string.ok))
              .build()
              .observe()
              .map { resultCode }
          -3, 0 -> Observable.just(resultCode)
          else -> ConfirmDialog.Builder(fragment)
              .setTitle(fragment.getString(R.string.add_friend_failed))
              .setMessage((fragment.getString(R.string.add_friend_failed_message)))
              .setConfirmText(fragment.getString(R.string.ok))
              .build()
              .observe()
              .map { resultCode }
        }
      }
    }

    private fun showRequestHint(
        fragment: AddFriendFragment,
        person: Person
    ) {
      MessageUtils.showInfoMessage(
          fragment.getString(
              R.string.friend_request_sent,
              person.displayName
          )
      )
    }

    /**
     * Sends the request to the given parent friend as a parental-control message, while checking
     * the relation to the target at the same time. A sent message gives 3. A failed send is turned
     * into an error so that retryWhen can offer a retry.
     */
    private fun addFriendFlow(
        asyncStart: () -> Unit,
        person: Person,
        asyncEnd: () -> Unit,
        fragment: AddFriendFragment,
        f: ServerFriend
    ): Observable<Int> = Observable
        .just(Person.fromServerFriend(f))
        .doOnNext {
          asyncStart()
        }
        .compose(
            NetworkTransformers.create()
        )
        .flatMap { parentPerson -> Observable.zip(
            BuddyRelationRx.checkBuddyRelation(person.uid),
            MessageSender.sendParentalControl(
                parentPerson,
                JsonParser.toJson(JTIMParentalControlUserDataBean.create(person))
            ),
            { relationType: Int, resultOk: Boolean ->
              ResultPair(relationType, if (resultOk) 3 else -1)
            }) }
        .map { p ->
          val addResult = p.second
          // Throwing here sends the failure into doOnError and retryWhen instead of passing -1
          // downstream.
          if (addResult == -1) throw Exceptions.propagate(ErrorCodeException())
          p
        }
        .doOnNext { runSuccessCallback(asyncEnd, it) }
        .doOnError { runErrorCallback(asyncEnd, it) }
        .retryWhen { handleRetryStream(fragment, it) }
        .flatMap { showAddDialogAndConfirm(fragment, person, it) }
        .map { it.second }
        .onErrorReturnItem(-1)

    private fun runErrorCallback(
        asyncEnd: () -> Unit,
        t: Throwable
    ) {
      asyncEnd.invoke()
    }

    /**
     * Each error opens a retry dialog. Confirming emits true, which makes retryWhen resubscribe.
     * Any other answer re-emits the original error, which ends the retries.
     */
    private fun handleRetryStream(
        fragment: AddFriendFragment,
        it: Observable<Throwable>
    ): ObservableSource<*> =
      it.flatMap { err: Throwable ->
        ConfirmDialog.Builder(fragment)
            .setTopIconRes(ActivityUtil.resolveAttribute(fragment, R.attr.dialogTopIcon))
            .setMessage(fragment.getString(R.string.network_error_retry))
            .setConfirmText(fragment.getString(R.string.retry))
            .setCancelText(fragment.getString(R.string.cancel))
            .build()
            .observe()
            .flatMap { r ->
              when(r) {
                true -> Observable.just(true)
                else -> Observable.error<Boolean>(err)
              }
            }
      }

    private fun runSuccessCallback(
        asyncEnd: () -> Unit,
        p: ResultPair<Int, Int>
    ) {
      asyncEnd.invoke()
    }

    /**
     * Relation 13 uses the wording for an existing relationship, which takes the display name
     * twice. The pair is passed on unchanged once the dialog emits.
     */
    private fun showAddDialogAndConfirm(
        fragment: AddFriendFragment,
        person: Person,
        it: ResultPair<Int, Int>
    ): ObservableSource<ResultPair<Int, Int>> =
      ConfirmDialog.Builder(fragment)
          .setTopIconRes(ActivityUtil.resolveAttribute(fragment, R.attr.dialogTopIcon))
          .setMessage(
              if (it.first == 13) {
                fragment.getString(R.string.parent_request_sent_related, person.displayName, person.displayName)
              } else {
                fragment.getString(R.string.parent_request_sent, person.displayName)
              }
          )
          .setConfirmText(fragment.getString(R.string.ok))
          .build()
          .observe()
          .map { _ -> it }
  }

  /**
   * Starting from Observable.just, the path choice in checkParentalThenAdd runs only when the
   * returned observable is subscribed; the false value is not used.
   */
  fun addFriend(person: Person, asyncStart: () -> Unit, asyncEnd: () -> Unit): Observable<Int> {
    return Observable
        .just(false)
        .flatMap { checkParentalThenAdd(person, asyncStart, asyncEnd, it) }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Keeps this instance across configuration changes, so the flows that hold it as their
    // fragment and the onActivityResult callback keep using the same object.
    retainInstance = true
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The request code is not checked. A missing intent or extra gives 0, which the flow treats as
    // cancel with no hint shown.
    val resultCode = data?.getIntExtra("arg_result_code", 0) ?: 0
    EventBus.post(ActivityResultEvent(resultCode))
  }

  private fun checkParentalThenAdd(
      person: Person,
      asyncStart: () -> Unit,
      asyncEnd: () -> Unit,
      it: Boolean
  ): Observable<Int> {
    // Outside kids mode the parental branches are skipped.
    if (!StoreChannel.isKidsMode()) {
      // 普通环境无需检查家长控制，直接添加
      return buildAddFlow(person, asyncStart, this, asyncEnd)
    }
    val ignoreParental =
      (person.userInfo["arg_ignore_parental_control"] as String?).toBoolean()
    if (ignoreParental) {
      // 逻辑流程跳过了家长检查，直接添加（相当于允许添加）
      return buildAddFlow(person, asyncStart, this, asyncEnd)
    } else {
      // For VIP users with at least one parent friend, the request goes to the first parent
      // returned instead of through the approval prompt.
      if (VipGate.isVip()) {
        // 已有家长好友时，直接把申请发给家长
        val friendList = FriendOps.getParent(
            MainRealmHolder.obtainMainRealm(),
            false
        )
        friendList.firstOrNull()?.let { f ->
          return addFriendFlow(
              asyncStart, person, asyncEnd,
              this, f
          )
        }
      }

      // 弹出家长控制审批，之后继续添加
      return ProHelper.getInstance().requestParentalControl(
          this,
          JTKidsParentControlManager.JTKidsParentControlFrom.Unknown
      )
          .firstElement()
          .toObservable()
          .flatMap {
            buildAddFlow(person, asyncStart, this, asyncEnd)
          }
          .onErrorReturnItem(0)
    }
  }
}
