package app.account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

/**
 * Every field is kept in SavedStateHandle, so values survive process recreation. Each LiveData
 * reads null until its setter runs.
 */
class SignupViewModel(private val state: SavedStateHandle) : ViewModel() {
    val nickNameLiveData: MutableLiveData<String> = state.getLiveData(KEY_NICK_NAME)
    val birthdayLiveData: MutableLiveData<Long> = state.getLiveData(KEY_BIRTHDAY)
    val cyvaBexIdLiveData: MutableLiveData<String> = state.getLiveData(KEY_CYVABEX_ID)
    val accountTypeLiveData: MutableLiveData<String> = state.getLiveData(KEY_ACCOUNT_TYPE)
    val accountIdLiveData: MutableLiveData<String> = state.getLiveData(KEY_ACCOUNT_ID)

    val randomCyvaBexIdLiveData: MutableLiveData<Boolean> =
        state.getLiveData<Boolean>(IS_RANDOM_JUS_TALK_ID)
    val signupFailReasonLiveData: MutableLiveData<Int> =
        state.getLiveData<Int>(SIGNUP_FAIL_REASON)

    /** Whether the user agreed to ad pushes at sign-up; null until a choice is made. */
    val adPushAgreed: MutableLiveData<Boolean> = state.getLiveData<Boolean>(KEY_AD_PUSH_AGREED)

    /**
     * Writing through state also updates the matching LiveData.
     */
    fun setAccountId(accountId: String) {
        state[KEY_ACCOUNT_ID] = accountId
    }

    fun setAccountType(accountType: String) {
        state[KEY_ACCOUNT_TYPE] = accountType
    }

    fun setBirthday(birthday: Long) {
        state[KEY_BIRTHDAY] = birthday
    }

    fun setCyvaBexId(cyvaBexId: String) {
        state[KEY_CYVABEX_ID] = cyvaBexId
    }

    fun setNickName(nickName: String) {
        state[KEY_NICK_NAME] = nickName
    }

    fun setRandomCyvaBexId(isRandomCyvaBexId: Boolean) {
        state[IS_RANDOM_JUS_TALK_ID] = isRandomCyvaBexId
    }

    fun setSignupFailReason(reason: Int) {
        state[SIGNUP_FAIL_REASON] = reason
    }

    /** The fail reason under the names that the id screens read and reset (1: the id is taken). */
    fun stepLiveData(): MutableLiveData<Int> = signupFailReasonLiveData

    fun getStateCode(): MutableLiveData<Int> = signupFailReasonLiveData

    /** The name and birthday that the set-id screen's id request sends, under the names it reads. */
    fun pidLiveData(): MutableLiveData<String> = nickNameLiveData

    fun timestampLiveData(): MutableLiveData<Long> = birthdayLiveData

    fun setStep(step: Int) = setSignupFailReason(step)

    fun setStateCode(code: Int) = setSignupFailReason(code)

    /** The account, name and birthday under the names that the password step reads. */
    val accountType: MutableLiveData<String> get() = accountTypeLiveData

    val account: MutableLiveData<String> get() = accountIdLiveData

    val nickname: MutableLiveData<String> get() = nickNameLiveData

    val birthday: MutableLiveData<Long> get() = birthdayLiveData

    fun updateState(state: Int) = setSignupFailReason(state)

    /**
     * These keys name the saved entries. Renaming one loses the value restored under the old name.
     */
    companion object {
        private const val KEY_NICK_NAME = "nickName"
        private const val KEY_BIRTHDAY = "birthday"
        private const val KEY_CYVABEX_ID = "cyvaBexId"
        private const val KEY_ACCOUNT_TYPE = "accountType"
        private const val KEY_ACCOUNT_ID = "accountId"
        private const val IS_RANDOM_JUS_TALK_ID = "isRandomCyvaBexId"

        private const val SIGNUP_FAIL_REASON = "signupFailReason"
        private const val KEY_AD_PUSH_AGREED = "adPushAgreed"
    }
}
