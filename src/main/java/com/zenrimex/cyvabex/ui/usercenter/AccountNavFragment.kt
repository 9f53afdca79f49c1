/*
 * Shows the signed-in user's account settings as a preference screen and turns taps on its rows
 * into editors, dialogs, pickers and navigation. The screen is built once in onCreatePreferences,
 * which removes rows by store channel and kids mode, binds the remaining rows to fields and
 * installs this fragment as their click and change listener. refreshPreferences fills every
 * summary, icon and title colour from the JTProfileManager singleton. It runs once after binding
 * and again on each profile change or server refresh event posted on the greenrobot EventBus.
 * Edits go back to JTProfileManager through Rx chains, often after a parental-control check, and
 * the resulting profile events repaint the screen.
 */
package com.zenrimex.cyvabex.ui.usercenter

import app.account.EmailInputFragment
import app.dialog2.ConfirmDialog
import app.dialog2.DialogLauncher
import app.dialog2.EditTextDialog
import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.widget.DatePicker
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.preference.Preference
import androidx.preference.PreferenceScreen
import account.EventBus as RxBus
import com.zenrimex.cyvabex.SettingsUtil
import com.zenrimex.cyvabex.avatar.ImageCropActivity
import com.zenrimex.cyvabex.avatar.MediaPickActivity
import com.zenrimex.cyvabex.base.BaseActivity
import com.zenrimex.cyvabex.base.BaseToolbarFragment
import com.zenrimex.cyvabex.calllog.JTKidsParentControlManager
import com.zenrimex.cyvabex.dialog.rx.ConfirmDialogButtonClickFunction
import com.zenrimex.cyvabex.helpers.ProHelper
import com.zenrimex.cyvabex.model.CountryManager
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.realm.media.MediaFile
import com.zenrimex.cyvabex.ui.account.ChangePasswordNavFragment
import com.zenrimex.cyvabex.ui.account.CountryListNavActivity
import com.zenrimex.cyvabex.ui.account.VerifyPhoneHelper
import com.zenrimex.cyvabex.ui.qrcode.MyQRActivity
import com.zenrimex.cyvabex.webview.BaseWebViewActivity
import com.zenrimex.cyvabex.webview.BridgeWebViewActivity
import com.cyvabex.view.CustomAvatarPreference
import com.cyvabex.view.CustomGeneralListPreference
import com.cyvabex.view.CustomGeneralPreference
import app.config3.Description
import app.config3.Notice
import app.dialog.ConfirmDialogFragment
import app.dialog.DatePickerDialogFragment
import app.dialog.MessageDialogFragment
import app.ui.email.EditEmailSupportFragment
import app.event.CallQualityEvent
import org.greenrobot.eventbus.ThreadMode
import io.reactivex.rxjava3.core.Observable
import app.res.RemoteConfigDefaults
import app.res.ResourceIdsPrimary
import app.res.ResourceIdsSecondary
import app.res.StringIds
import app.res.ValidationResIds
import app.res.ViewIds
import app.AppRatingHelper
import app.system.LocaleUtils
import app.system.MtcDelegate as LoginUtils
import app.system.removePreferenceByKey
import jd.TimestampSync
import app.group.AvatarUploader
import app.util2.AccountNameValidator
import app.util2.DurationFormatter
import app.util2.MessageUtils
import app.util2.StoreChannel
import app.util2.ViewUtils
import util.dpToPx
import util.isDarkTheme
import util.getThemeColor as resolveThemeColor
import util.resolveThemeAttr as resolveThemeResId
import app.vip.VipGate
import java.text.DateFormat
import java.util.Calendar
import java.util.Date

/**
 * Acts as click listener for most rows, change listener for the gender list, and date-set listener
 * for the birthday picker it opens. This means every callback arrives here and is told apart by
 * preference key.
 */
class AccountNavFragment :
    BaseToolbarFragment(),
    Preference.OnPreferenceClickListener,
    Preference.OnPreferenceChangeListener,
    DatePickerDialog.OnDateSetListener {

    private lateinit var mPreferenceAvatar: CustomAvatarPreference
    private lateinit var mPreferenceName: CustomGeneralPreference
    private lateinit var mPreferenceCyvaBexId: CustomGeneralPreference
    /**
     * These rows are nullable because onCreatePreferences may remove them for the current channel
     * or mode, so findPreference returns null. Every use goes through a safe call.
     */
    private var socialAccountsPreference: CustomGeneralPreference? = null
    private var emailPreference: CustomGeneralPreference? = null
    private var mobilePhonePreference: CustomGeneralPreference? = null
    private var parentMobilePhonePreference: CustomGeneralPreference? = null
    private lateinit var mPreferenceCountryCode: CustomGeneralPreference
    private lateinit var mPreferenceGender: CustomGeneralListPreference
    private lateinit var mPreferenceBirthday: CustomGeneralPreference
    private lateinit var mPreferencePassword: CustomGeneralPreference
    /**
     * Formatter for the birthday summary, using the medium style in the app locale. Both
     * refreshPreferences and setBirthday use it, so the text looks the same whichever path wrote
     * it.
     */
    private val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, LocaleUtils.getAppLocale())
    /**
     * The validator is built on first use, so it is only created once a nickname actually reaches
     * updateNickname.
     */
    private val nicknameChecker by lazy { createNicknameChecker() }

    override fun getToolbarTitle(): String = getString(StringIds.toolbarTitle)

    override fun getClassName() = "AccountNavFragment"

    override fun getTrackFrom() = "account"

    /**
     * Results arrive by request code. Code 1 comes from the country list launched for the
     * "countrycode" row, and code 2 from the media picker launched for the avatar row. Cancelled
     * results and results without data are dropped before either case runs.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        if (data == null) return
        when (requestCode) {
            // A missing country, or a country without a code, leaves the profile unchanged.
            1 -> {
                val country = IntentCompat.getParcelableExtra(
                    data,
                    "arg_country",
                    CountryManager.Country::class.java,
                )
                val countryCode = country?.countryCode
                if (countryCode != null) {
                    JTProfileManager.getInstance().setBasicCountry(countryCode)
                }
            }
            // The picked file is unwrapped with !!, so a result with code 2 must carry an
            // "out_media" extra.
            2 -> {
                val mediaFile = IntentCompat.getParcelableExtra(
                    data,
                    "out_media",
                    MediaFile::class.java,
                )!!
                val filePath = mediaFile.file.path
                // The upload is bound to the view's lifecycle, so it is disposed at DESTROY_VIEW.
                // The loading dialog is then dismissed through uploadAvatar's doFinally.
                uploadAvatar(this, filePath)
                    .compose(bindUntilEvent(com.trello.rxlifecycle4.android.FragmentEvent.DESTROY_VIEW))
                    .subscribe()
            }
        }
    }

    /**
     * Order matters here. Rows are removed first, then bound to fields, then refreshPreferences
     * runs, because refreshPreferences reads the lateinit fields and would throw if they were not
     * yet assigned.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(RemoteConfigDefaults.accountPreferences)
        val accountScreen = findPreference<PreferenceScreen>("account_screen")
        // Custom-channel and kids builds lose the social-account and email rows. The parent phone
        // row exists only in kids mode.
        if (StoreChannel.isCustomChannel() || StoreChannel.isKidsMode()) {
            accountScreen.removePreferenceByKey("social_accounts")
            accountScreen.removePreferenceByKey("email")
        }
        if (!StoreChannel.isKidsMode()) {
            accountScreen.removePreferenceByKey("parent_mobile_phone")
        }
        // In kids mode with no own phone, the mobile phone row is removed and the parent phone row
        // is restyled. The parent number then stands in as the phone entry.
        if (StoreChannel.isKidsMode()) {
            val phone = JTProfileManager.getInstance().phone
            if (phone.isNullOrEmpty()) {
                accountScreen.removePreferenceByKey("mobile_phone")
                findPreference<CustomGeneralPreference>("parent_mobile_phone")?.apply {
                    setLayoutStyle(3)
                }
            }
        }
        // These keys must exist in the preference resource. The !! makes a missing key fail here,
        // at screen creation.
        mPreferenceAvatar = findPreference("avatar")!!
        mPreferenceName = findPreference("name")!!
        mPreferenceCyvaBexId = findPreference("justalkid")!!
        socialAccountsPreference = findPreference("social_accounts")
        parentMobilePhonePreference = findPreference("parent_mobile_phone")
        emailPreference = findPreference("email")
        mobilePhonePreference = findPreference("mobile_phone")
        mPreferenceCountryCode = findPreference("countrycode")!!
        mPreferenceGender = findPreference("gender")!!
        mPreferenceBirthday = findPreference("birthday")!!
        mPreferencePassword = findPreference("password")!!
        val qrCodePreference: CustomGeneralPreference = findPreference("qrcode")!!
        // The icon is tinted with the secondary text colour only in a light theme. In a dark theme
        // the drawable keeps its own colours. The same pattern is used for the ID icon in
        // refreshPreferences.
        qrCodePreference.setIconDrawable(
            ContextCompat.getDrawable(requireContext(), resolveThemeResId(ResourceIdsPrimary.qrcodeIcon))?.apply {
                if (!isDarkTheme()) setTint(resolveThemeColor(android.R.attr.textColorSecondary))
            },
        )
        qrCodePreference.onPreferenceClickListener = this
        parentMobilePhonePreference?.setTextDirection(3)
        mobilePhonePreference?.setTextDirection(3)
        mPreferenceAvatar.onPreferenceClickListener = this
        mPreferenceName.onPreferenceClickListener = this
        mPreferenceCyvaBexId.onPreferenceClickListener = this
        socialAccountsPreference?.onPreferenceClickListener = this
        parentMobilePhonePreference?.onPreferenceClickListener = this
        emailPreference?.onPreferenceClickListener = this
        mobilePhonePreference?.onPreferenceClickListener = this
        mPreferenceCountryCode.onPreferenceClickListener = this
        mPreferenceGender.onPreferenceChangeListener = this
        // Entries and entry values come from the same resource, so the stored list value is the
        // localized label. onPreferenceChange turns that label back into a gender code.
        mPreferenceGender.setEntries(ValidationResIds.genderEntries)
        mPreferenceGender.setEntryValues(ValidationResIds.genderEntries)
        mPreferenceBirthday.onPreferenceClickListener = this
        mPreferencePassword.onPreferenceClickListener = this
        findPreference<Preference>("log_out")!!.onPreferenceClickListener = this
        findPreference<Preference>("delete_account")!!.onPreferenceClickListener = this
        refreshPreferences()
        // Registration here is paired with unregistration in onDestroy. Profile events can
        // therefore call refreshPreferences at any point while the fragment exists.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)
    }

    /**
     * Repaints every row from the current profile without writing anything. Empty fields get the
     * highlighted icon, accent title colour and, for phone rows, 18 dp padding, to prompt the user
     * to fill them. Filled fields get no icon, the primary text colour, 12 dp padding and the
     * value as summary.
     */
    private fun refreshPreferences() {
        val profile = JTProfileManager.getInstance()
        mPreferenceAvatar.notifyChanged()
        val nickName = profile.nickName
        // A blank nickname shows the "not set" text and a separate name colour instead of an empty
        // summary.
        if (!nickName.isBlank()) {
            mPreferenceName.summary = nickName
            mPreferenceName.setTitleColor(resolveThemeColor(android.R.attr.textColorPrimary))
        } else {
            mPreferenceName.setSummary(StringIds.notSet)
            mPreferenceName.setTitleColor(ContextCompat.getColor(requireContext(), ResourceIdsSecondary.emptyNameColor))
        }

        val cyvabexId = profile.cyvabexId
        if (!cyvabexId.isNullOrEmpty()) {
            mPreferenceCyvaBexId.summary = cyvabexId
            // On the Samsung store the ID row gets no icon, and tapping it does nothing when an ID
            // exists (see onPreferenceClick).
            if (!StoreChannel.isSamsungStore()) {
                val icon = ContextCompat.getDrawable(requireContext(), resolveThemeResId(ResourceIdsPrimary.cyvabexIdIcon))?.apply {
                    if (!isDarkTheme()) {
                        setTint(resolveThemeColor(android.R.attr.textColorSecondary))
                    }
                }
                mPreferenceCyvaBexId.setIconDrawable(icon)
                mPreferenceCyvaBexId.onPreferenceClickListener = this
            }
        } else {
            mPreferenceCyvaBexId.setSummary(StringIds.notSet)
            mPreferenceCyvaBexId.setIconResource(0)
        }

        // While the profile counts as incomplete, the parent phone row stays highlighted and its
        // summary is not replaced with the parent number.
        if (SettingsUtil.isProfileIncomplete(profile)) {
            parentMobilePhonePreference?.apply {
                setIconResource(resolveThemeResId(ResourceIdsPrimary.icon))
                setTitleColor(resolveThemeColor(ResourceIdsPrimary.textColorAttr))
                setVerticalPadding(dpToPx(18f))
            }
        } else {
            parentMobilePhonePreference?.apply {
                setIconResource(0)
                setTitleColor(resolveThemeColor(android.R.attr.textColorPrimary))
                setVerticalPadding(dpToPx(12f))
                summary = profile.parentPhone
            }
        }

        val phone = profile.phone
        if (phone.isNullOrEmpty()) {
            mobilePhonePreference?.apply {
                setIconResource(resolveThemeResId(ResourceIdsPrimary.icon))
                setTitleColor(resolveThemeColor(ResourceIdsPrimary.textColorAttr))
                setVerticalPadding(dpToPx(18f))
            }
        } else if (!StoreChannel.isKidsMode() && !VipGate.canBindPhone()) {
            mobilePhonePreference?.apply {
                setIconResource(resolveThemeResId(ResourceIdsPrimary.icon))
                setTitleColor(resolveThemeColor(ResourceIdsPrimary.textColorAttr))
                setVerticalPadding(dpToPx(18f))
            }
        } else {
            mobilePhonePreference?.apply {
                setIconResource(0)
                setTitleColor(resolveThemeColor(android.R.attr.textColorPrimary))
                setVerticalPadding(dpToPx(12f))
                summary = profile.phone
            }
        }

        val ueEmail = profile.ueEmail
        if (ueEmail.isNullOrEmpty()) {
            emailPreference?.apply {
                setIconResource(resolveThemeResId(ResourceIdsPrimary.icon))
                setTitleColor(resolveThemeColor(ResourceIdsPrimary.textColorAttr))
            }
        } else {
            emailPreference?.apply {
                setIconResource(0)
                setTitleColor(resolveThemeColor(android.R.attr.textColorPrimary))
                summary = ueEmail
            }
        }

        // The social row counts as linked when either the Google or the Huawei value is non-empty.
        // It has no summary in either state.
        val ueGoogle = profile.ueGoogle
        val ueHuawei = profile.ueHuawei
        if (ueGoogle.isNullOrEmpty() && ueHuawei.isNullOrEmpty()) {
            socialAccountsPreference?.apply {
                setIconResource(resolveThemeResId(ResourceIdsPrimary.icon))
                setTitleColor(resolveThemeColor(ResourceIdsPrimary.textColorAttr))
            }
        } else {
            socialAccountsPreference?.apply {
                setIconResource(0)
                setTitleColor(resolveThemeColor(android.R.attr.textColorPrimary))
            }
        }

        // -1 marks an unset birthday and gives an empty summary. Any other value is formatted in
        // epoch milliseconds.
        val birthday = profile.birthdayMillis
        val birthdayString = if (birthday != -1L) dateFormat.format(birthday) else ""
        mPreferenceBirthday.summary = birthdayString

        // Stored codes F, M and T are shown as localized labels. Any other stored value, including
        // an empty one, is shown and selected as it is.
        var gender = profile.basicGender
        when (gender) {
            "F" -> gender = getString(StringIds.genderFemale)
            "M" -> gender = getString(StringIds.genderMale)
            "T" -> gender = getString(StringIds.genderOther)
        }
        mPreferenceGender.summary = gender
        mPreferenceGender.value = gender

        if (ChangePasswordNavFragment.isFeatureEnabled()) {
            mPreferencePassword.setIconVisible(true)
            mPreferencePassword.setTitle(StringIds.changePasswordTitle)
        } else {
            mPreferencePassword.setIconVisible(false)
            mPreferencePassword.setTitle(StringIds.setPasswordTitle)
        }

        // When no country is stored, the country is derived from the dial code saved with the
        // account, and that country's name is shown. For example, a blank basic country plus a
        // stored dial code resolves to the country owning that code.
        val countryCode = profile.basicCountry
        mPreferenceCountryCode.summary = CountryManager.getCountryName(
            if (countryCode.isBlank()) CountryManager.getCountryCodeByDialCode(context, profile.ueCountryCode) else countryCode,
        )
    }

    /**
     * Checks whether the chosen date fits the current build. A kids build with an age above
     * KIDS_MAX_AGE, or a standard build with an age at or below it, asks for confirmation first.
     * Every other age is saved directly.
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        val calendar = Calendar.getInstance()
        // Only year, month and day are set, so the time of day is the time the date was picked.
        calendar[year, month] = dayOfMonth
        val date = calendar.time
        val age = DurationFormatter.calculateAge(date.time)
        val minAgeForParentControl = DurationFormatter.KIDS_MAX_AGE
        val isKids = StoreChannel.isKidsMode()
        if (isKids && age > minAgeForParentControl || !isKids && age <= minAgeForParentControl) {
            confirmBirthdayChange(date)
        } else {
            setBirthday(date)
        }
    }

    /**
     * Unregistration happens in onDestroy rather than onDestroyView, matching registration in
     * onCreatePreferences.
     */
    override fun onDestroy() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Returning true for gender lets the list preference keep the new value. Any other key is
     * rejected.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        return when (preference.key) {
            "gender" -> {
                // A label that matches none of the three localized strings updates the summary but
                // writes no gender to the profile.
                val gender = newValue as String
                preference.summary = gender
                if (gender == getString(StringIds.genderFemale)) {
                    JTProfileManager.getInstance().setBasicGender("F")
                } else if (gender == getString(StringIds.genderMale)) {
                    JTProfileManager.getInstance().setBasicGender("M")
                } else if (gender == getString(StringIds.genderOther)) {
                    JTProfileManager.getInstance().setBasicGender("T")
                }
                true
            }
            else -> false
        }
    }

    /**
     * Dispatches by preference key and always reports the click as handled, including for keys
     * with no action.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (preference.key) {
            "avatar" -> {
                // Width and height are both set to the screen content width, so the crop is
                // square.
                val len = ViewUtils.getScreenContentWidth(activity)
                MediaPickActivity.startPickFragmentSimple(
                    this,
                    2,
                    true,
                    ImageCropActivity.CropParams().withWidth(len).withHeight(len),
                )
            }
            "name" -> {
                // The nickname chain runs only for each value the parental-control check emits,
                // followed by each text the dialog returns. Input is trimmed and must be non-empty
                // and different from the current name before the word checks run. For example, "
                // Ann " becomes "Ann" and is dropped if the nickname is already "Ann".
                ProHelper.getInstance().requestParentalControl(this, JTKidsParentControlManager.JTKidsParentControlFrom.EditName)
                    .flatMap { buildNicknameDialog(it) }
                    .map { trimNickname(it) }
                    .filter { isValidNickname(it) }
                    .doOnNext { updateNickname(it) }.subscribe()
            }
            "justalkid" -> {
                val cyvabexId = JTProfileManager.getInstance().cyvabexId
                // With no ID yet, the user is sent to bind one. On the Samsung store an existing
                // ID opens nothing.
                if (cyvabexId.isNullOrEmpty()) {
                    navigateTo(ViewIds.bindCyvabexId)
                } else if (!StoreChannel.isSamsungStore()) {
                    val title = getString(StringIds.cyvabexIdTitle)
                    val n = Notice.NoticeBuilder(
                        2,
                        Description.DescriptionBuilder(
                            Description.defaultTitle(),
                            Description.selfSubtitle(),
                        ).build(),
                    ).build()
                    DialogLauncher
                        .Builder(this, title, n)
                        .build()
                        .toObservable()
                        .compose(DialogLauncher.createTransformer(requireActivity()))
                        .subscribe()
                }
            }
            "social_accounts" -> navigateTo(ViewIds.socialAccounts)
            "parent_mobile_phone" -> {
                val cyvabexId = JTProfileManager.getInstance().cyvabexId
                // A parent phone cannot be set before a CyvaBex ID exists, so the user is sent to
                // bind one first.
                if (cyvabexId.isNullOrEmpty()) {
                    navigateTo(ViewIds.bindCyvabexId)
                } else {
                    val parentPhone: String? = JTProfileManager.getInstance().parentPhone
                    if (!parentPhone.isNullOrEmpty()) {
                        navigateTo(ViewIds.changePhone)
                    } else {
                        VerifyPhoneHelper.verifyPhone(this, 1).subscribe()
                    }
                }
            }
            "email" -> {
                // The fragment must sit two levels below a UserCenterNavHostSupportFragment. Any
                // other host makes this cast throw.
                val userCenterNavHostSupportFragment: UserCenterNavHostSupportFragment =
                    requireParentFragment().parentFragment as UserCenterNavHostSupportFragment
                val ueEmail = JTProfileManager.getInstance().ueEmail
                if (!ueEmail.isNullOrEmpty()) {
                    userCenterNavHostSupportFragment.start(EditEmailSupportFragment())
                } else {
                    val fragment = EmailInputFragment().apply {
                        arguments = bundleOf("arg_type" to 1)
                    }
                    userCenterNavHostSupportFragment.start(fragment)
                }
            }
            "mobile_phone" -> {
                // In kids mode, tapping the mobile phone row does nothing.
                if (!StoreChannel.isKidsMode()) {
                    val mobilePhone: String? = JTProfileManager.getInstance().phone
                    if (!mobilePhone.isNullOrEmpty()) {
                        navigateTo(ViewIds.changePhone)
                    } else {
                        VerifyPhoneHelper.verifyPhone(this, 1).subscribe()
                    }
                }
            }
            "countrycode" -> BaseActivity.launchClassForResult(this, CountryListNavActivity::class.java, 1)
            "birthday" -> showBirthdayPicker()
            "password" -> {
                ProHelper.getInstance().requestParentalControl(this, JTKidsParentControlManager.JTKidsParentControlFrom.Password)
                    .doOnNext { openChangePassword() }.subscribe()
            }
            "log_out" -> confirmLogout()

            "delete_account" -> {
                ProHelper.getInstance()
                    .requestParentalControl(this, JTKidsParentControlManager.JTKidsParentControlFrom.DeleteAccount)
                    .doOnNext { openWebPage() }.subscribe()
            }
            "qrcode" -> MyQRActivity.start(requireContext())
            else -> {}
        }
        // Returning true stops the framework from applying its own click handling, for example
        // intent launch or fragment navigation from XML.
        return true
    }

    /**
     * Both profile events run on the main thread because refreshPreferences touches views and
     * preferences.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileChangedEvent(event: JTProfileManager.LocalChangeEvent) {
        refreshPreferences()
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onProfileRefreshedEvent(event: JTProfileManager.ServerRefreshEvent) {
        refreshPreferences()
    }

    /**
     * A name that contains a reserved or banned word shows an error and is not saved. Only names
     * that pass both checks reach the profile.
     */
    private fun updateNickname(nickname: String) {
        if (nicknameChecker.containsReservedWord(nickname) || nicknameChecker.containsBannedWord(nickname)) {
            MessageUtils.showErrorMessage(StringIds.nicknameInvalid)
        } else {
            JTProfileManager.getInstance().setNickName(nickname)
        }
    }

    private fun createNicknameChecker(): AccountNameValidator {
        return AccountNameValidator()
    }

    /**
     * The summary is set at once rather than waiting for the profile change event, so the row
     * shows the new date right away.
     */
    private fun setBirthday(date: Date) {
        mPreferenceBirthday.summary = dateFormat.format(date)
        JTProfileManager.getInstance().setBirthday(date.time)
    }

    /**
     * The confirm handler stops the dialog from being cancelled, shows its loading state and
     * starts logout as soon as it is subscribed. It then emits true only when the first
     * CallQualityEvent arrives on the Rx bus, because zip pairs that event with the single
     * fragment item. Dialog errors end the stream without an item instead of reaching subscribe.
     */
    private fun buildLogoutDialog(isParentalControlPassed: Boolean): Observable<Boolean> {
        return ConfirmDialog.Builder(this)
            .setMessage(getString(StringIds.logoutMessage))
            .setConfirmText(getString(StringIds.logoutConfirm))
            .setCancelText(getString(StringIds.cancel))
            .setButtonClickFunction(object : ConfirmDialogButtonClickFunction() {
                override fun onButtonClick(fragment: ConfirmDialogFragment): Observable<Boolean> {
                    return RxBus.toObservable(CallQualityEvent::class.java)
                        .zipWith(
                            Observable.just(fragment)
                                .doOnNext { it.setCancelable(false) }
                                .doOnNext { it.showLoading() }
                                .doOnNext { LoginUtils.logout() },
                        ) { _, _ -> true }
                }
            })
            .build()
            .observe()
            .onErrorResumeWith(Observable.empty())
    }

    /**
     * The logout dialog is shown only after the parental-control check emits. The emitted flag is
     * passed on but not read by the dialog builder.
     */
    fun confirmLogout() {
        ProHelper.getInstance().requestParentalControl(this, JTKidsParentControlManager.JTKidsParentControlFrom.Logout)
            .flatMap { isParentalControlPassed: Boolean -> buildLogoutDialog(isParentalControlPassed) }.subscribe()
    }

    /**
     * The dialog starts with the current nickname and limits input to 32 characters. Its emitted
     * text is trimmed and filtered by the caller.
     */
    private fun buildNicknameDialog(isParentalControlPassed: Boolean): Observable<String> {
        return EditTextDialog.Builder(requireActivity())
            .setTitle(getString(StringIds.nicknameDialogTitle))
            .setHint(getString(StringIds.nicknameHint))
            .setConfirmText(getString(StringIds.nicknameConfirm))
            .setCancelText(getString(StringIds.cancel))
            .setMaxLength(32)
            .setDefaultText(JTProfileManager.getInstance().nickName)
            .build()
            .show()
    }

    private fun openChangePassword() {
        if (ChangePasswordNavFragment.isFeatureEnabled()) {
            navigate(ViewIds.changePassword, bundleOf("arg_from" to "setting"))
        } else {
            navigateTo(ViewIds.setPassword)
        }
    }

    /**
     * Trimming happens before validation, so names made only of whitespace become empty and are
     * then dropped by isValidNickname.
     */
    private fun trimNickname(newNickname: String): String {
        return newNickname.trim()
    }

    private fun isValidNickname(newNickname: String): Boolean {
        return newNickname.isNotEmpty() && newNickname != JTProfileManager.getInstance().nickName
    }

    /**
     * The picker opens on the stored birthday, or on JTProfileManager.DEFAULT_SIGN_UP_DATE when
     * none is set (-1). The latest selectable day is the later of the fixed limit and the server
     * time, so a clock behind that limit never moves the maximum earlier.
     */
    private fun showBirthdayPicker() {
        val birthdayMillis = JTProfileManager.getInstance().birthdayMillis
        val dateMillis = if (birthdayMillis == -1L) JTProfileManager.DEFAULT_SIGN_UP_DATE else birthdayMillis
        val calendar = Calendar.getInstance()
        // clear() runs before timeInMillis is set. The fields read afterwards come from the
        // millisecond value in the default time zone.
        calendar.clear()
        calendar.timeInMillis = dateMillis
        DatePickerDialogFragment.Builder()
            .setYear(calendar[Calendar.YEAR])
            .setMonth(calendar[Calendar.MONTH])
            .setDayOfMonth(calendar[Calendar.DATE])
            // 1546272000000 is 2019-01-01 00:00 at UTC+8
            .setMaxDate2(Math.max(1546272000000L, TimestampSync.getServerTime2()))
            .setDateSetListener(this)
            .show(childFragmentManager)
    }

    /**
     * The message names the current app and then the other one, in that order for each build. The
     * confirm button names the app the user would switch to. The answer, true or false, is handed
     * to applyBirthdayChange.
     */
    private fun confirmBirthdayChange(date: Date) {
        val isKids = StoreChannel.isKidsMode()
        ConfirmDialog.Builder(this)
            .setMessage(
                getString(
                    StringIds.birthdayChangeMessage,
                    if (isKids) "CyvaBex Kids" else "CyvaBex",
                    if (isKids) "CyvaBex" else "CyvaBex Kids",
                ),
            )
            .setConfirmText(getString(StringIds.birthdayChangeConfirm, if (isKids) "CyvaBex" else "CyvaBex Kids"))
            .setCancelText(getString(StringIds.cancel))
            .build()
            .observe()
            .doOnNext { isConfirm: Boolean -> applyBirthdayChange(date, isConfirm) }.subscribe()
    }

    /**
     * In a standard build, confirming opens the store page of the kids package and does not save
     * the date. In kids mode, cancelling saves the date. The other two combinations change
     * nothing.
     */
    private fun applyBirthdayChange(date: Date, isConfirm: Boolean) {
        if (isConfirm && !StoreChannel.isKidsMode()) {
            AppRatingHelper.openStore(requireContext(), "com.cyvabex.kids.android")
        } else if (!isConfirm && StoreChannel.isKidsMode()) {
            setBirthday(date)
        }
    }

    /**
     * Account deletion is handed to a web page, opened with the delete-account URL and the account
     * screen as its source label.
     */
    private fun openWebPage() {
        BridgeWebViewActivity.startWithFrom(requireContext(), BaseWebViewActivity.getDeleteAccountUrl(), null, getString(StringIds.fromAccount))
    }

    companion object {
        /**
         * Wraps the avatar upload so that the loading dialog shows on subscribe and is dismissed
         * on completion, error or disposal. A failure shows the upload error message and then
         * completes empty, because doOnError sits before onErrorResumeWith and the subscriber
         * never sees the error.
         */
        fun uploadAvatar(fragment: Fragment, filePath: String) = AvatarUploader.uploadAvatar(filePath)
            .doOnError { showUploadError(it) }
            .onErrorResumeWith(Observable.empty())
            .doOnSubscribe { showUploadLoading(fragment) }
            .doFinally { dismissUploadLoading(fragment) }

        private fun showUploadError(e: Throwable) {
            MessageUtils.showErrorMessage(StringIds.uploadError)
        }

        private fun showUploadLoading(fragment: Fragment) {
            MessageDialogFragment.showInFragment(fragment)
        }

        private fun dismissUploadLoading(fragment: Fragment) {
            MessageDialogFragment.dismissFromFragment(fragment)
        }
    }
}
