/*
 * Wraps each backend endpoint the app calls as an RxJava Observable, and leaves the actual HTTP
 * exchange to a subclass through requestImpl and rpcTypeName. Each request method follows one
 * chain. The request data, or a placeholder value, goes into Observable.just and passes
 * RequestTransformers.beforeRequest. It then flatMaps into the private request, which logs through
 * HttpRequestTracker, sends the call and parses the JSON reply into the given response class. The
 * parsed reply is usually mapped by a per-endpoint extractor or checker and finished with
 * RxUtils.afterResponse, and many chains add RequestSchedulers last. The companion holds one
 * shared AwsApiClientHelper and builds the alternating name and value header array that most calls
 * spread into request.
 */
package com.zenrimex.cyvabex.http

import androidx.annotation.Keep
import com.zenrimex.cyvabex.AppInfoUtils
import com.zenrimex.cyvabex.http.model.AuthCodeTypeBody
import com.zenrimex.cyvabex.http.model.AuthCodeTypeResponse
import com.zenrimex.cyvabex.http.model.BaseResponse
import com.zenrimex.cyvabex.http.model.FetchLoginTokenBody
import com.zenrimex.cyvabex.http.model.FetchLoginTokenResponse
import com.zenrimex.cyvabex.http.model.GetAvailableCyvaBexIdsBody
import com.zenrimex.cyvabex.http.model.GetAvailableCyvaBexIdsResponse
import com.zenrimex.cyvabex.http.model.GetFromPhoneBody
import com.zenrimex.cyvabex.http.model.GetFromPhoneResponse
import com.zenrimex.cyvabex.http.model.GetQRCodeBody
import com.zenrimex.cyvabex.http.model.GetQRCodeResponse
import com.zenrimex.cyvabex.http.model.GetVipInfosBody
import com.zenrimex.cyvabex.http.model.GetVipInfosResponse
import com.zenrimex.cyvabex.http.model.JTFamilyIdResponse
import com.zenrimex.cyvabex.http.model.JTBTDevicesResponse
import com.zenrimex.cyvabex.bt.JTBleDevice
import com.zenrimex.cyvabex.http.model.JTScanResultResponse
import com.zenrimex.cyvabex.http.model.MembershipBody
import com.zenrimex.cyvabex.http.model.MembershipResponse
import com.zenrimex.cyvabex.http.model.ModifyQRCodeBody
import com.zenrimex.cyvabex.http.model.PurchaseBody
import com.zenrimex.cyvabex.http.model.PurchaseResponse
import com.zenrimex.cyvabex.http.model.SecondPhoneAvailablePhoneBody
import com.zenrimex.cyvabex.http.model.SecondPhoneAvailablePhoneResponse
import com.zenrimex.cyvabex.http.model.SecondPhoneBean
import com.zenrimex.cyvabex.http.model.SecondPhoneCyvaBexNumberBody
import com.zenrimex.cyvabex.http.model.SecondPhoneCyvaBexNumberResponse
import com.zenrimex.cyvabex.http.model.SecondPhoneResponse
import com.zenrimex.cyvabex.http.model.SendSMSCodeBody
import com.zenrimex.cyvabex.http.model.UploadContactBody
import com.zenrimex.cyvabex.http.model.UploadContactResponse
import com.zenrimex.cyvabex.http.model.VerifyQRCodeBody
import com.zenrimex.cyvabex.http.model.VerifyQRCodeResponse
import com.zenrimex.cyvabex.http.model.VerifySMSCodeBody
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationQueryResponse
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationShareResponse
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationShareResponseData
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationSharing
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationStatusBody
import com.zenrimex.cyvabex.http.model.livelocation.JTLiveLocationUpdateBody
import com.zenrimex.cyvabex.http.model.moment.CommentBean
import com.zenrimex.cyvabex.http.model.moment.MomentBean
import com.zenrimex.cyvabex.http.model.moment.MomentDeleteBody
import com.zenrimex.cyvabex.http.model.moment.MomentDeleteCommentBody
import com.zenrimex.cyvabex.http.model.moment.MomentDetailBody
import com.zenrimex.cyvabex.http.model.moment.MomentDetailResponse
import com.zenrimex.cyvabex.http.model.moment.MomentFileBean
import com.zenrimex.cyvabex.http.model.moment.MomentGetCommentBody
import com.zenrimex.cyvabex.http.model.moment.MomentGetCommentData
import com.zenrimex.cyvabex.http.model.moment.MomentGetCommentResponse
import com.zenrimex.cyvabex.http.model.moment.MomentLikeBody
import com.zenrimex.cyvabex.http.model.moment.MomentLinkBean
import com.zenrimex.cyvabex.http.model.moment.MomentPostCommentBody
import com.zenrimex.cyvabex.http.model.moment.MomentPostCommentResponse
import com.zenrimex.cyvabex.http.model.moment.MomentPublishBody
import com.zenrimex.cyvabex.http.model.moment.MomentPublishResponse
import com.zenrimex.cyvabex.http.model.moment.MomentTimelineBody
import com.zenrimex.cyvabex.http.model.moment.MomentTimelineResponse
import com.zenrimex.cyvabex.http.model.oss.EncryptOSSBody
import com.zenrimex.cyvabex.http.model.oss.EncryptOSSListBody
import com.zenrimex.cyvabex.http.model.oss.EncryptOSSListResponse
import com.zenrimex.cyvabex.http.model.oss.EncryptOSSResponse
import com.zenrimex.cyvabex.http.model.oss.OSSBody
import com.zenrimex.cyvabex.http.model.oss.OSSListBody
import com.zenrimex.cyvabex.http.model.oss.OSSListResponse
import com.zenrimex.cyvabex.http.model.oss.OSSResponse
import com.zenrimex.cyvabex.moment.db.MomentLink
import com.zenrimex.cyvabex.profile.JTProfileManager
import com.zenrimex.cyvabex.purchase.PurchaseFlow
import com.zenrimex.cyvabex.settings.AdvancedSettingsActivity
import app.oss.UploadChannels as OssFileTypes
import io.reactivex.rxjava3.core.Observable
import java.io.IOException
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject
import tc.RequestTransformers
import tc.ServerConfig
import tuples.ValuePair as ContactUploadResult
import te.RxUtils
import json.JsonParser as JsonUtils
import app.media3.MomentMedia as MediaFile
import app.media3.MomentItem as MomentPost

/**
 * Abstract base for the endpoint methods. A subclass must implement requestImpl to perform the
 * exchange and rpcTypeName to label log entries. The endpoint methods have no open modifier, so
 * each one goes through request as written here.
 */
@Keep
abstract class ApiClientHelper {

    /**
     * Static-style entry points for Java callers. Everything held here is shared by the whole
     * process.
     */
    companion object {
        /**
         * The single client object, created once when the companion is initialised. All five
         * accessors below return this same reference, so any state it keeps is shared by every
         * caller.
         */
        private val instance = AwsApiClientHelper()

        /**
         * Returns the shared instance. getApi, getApiService, getService and api are aliases that
         * return exactly the same object.
         */
        @JvmStatic
        fun getInstance(): AwsApiClientHelper {
            return instance
        }

        @JvmStatic
        fun getApi(): AwsApiClientHelper = instance

        @JvmStatic
        fun getApiService(): AwsApiClientHelper = instance

        @JvmStatic
        fun getService(): AwsApiClientHelper = instance

        @JvmStatic
        fun api(): AwsApiClientHelper = instance

        /**
         * Exposes buildHeaders to Java callers. A new array is built on each call, so the
         * authorization value reflects the profile at that moment.
         */
        @JvmStatic
        fun getCommonHeaders(): Array<String> = buildHeaders()

        /**
         * Header names. buildHeaders pairs each one with its value, while fetchLoginToken uses
         * only the device id and app version names.
         */
        private const val HEADER_JT_AUTHORIZATION = "Jt-Authorization"
        private const val HEADER_JT_DEVICE_ID = "Jt-Device-Id"
        private const val HEADER_JT_APP_VERSION = "Jt-App-Version"
        private const val HEADER_JT_PACKAGE_NAME = "Jt-Package-Name"

        /**
         * Builds eight strings laid out as name, value, name, value, which request and requestImpl
         * read as vararg pairs. Values are read fresh on each call, so inside a flatMap the token
         * is the one current when the flatMap runs, not when the endpoint method was called. For
         * example, appVersion "5.2.0" gives the version value "android.5.2.0".
         */
        fun buildHeaders(): Array<String> {
            // Each name must directly precede its value, so adding a header means adding both
            // entries together in this order.
            return arrayOf(
                HEADER_JT_AUTHORIZATION, JTProfileManager.getInstance().getAuthorization(),
                HEADER_JT_DEVICE_ID, AppInfoUtils.deviceId(),
                HEADER_JT_APP_VERSION, "android" + '.' + AppInfoUtils.appVersion(),
                HEADER_JT_PACKAGE_NAME, AppInfoUtils.packageName()
            )
        }
    }

    /**
     * Requests a login token with the given credentials. Only the device id and app version
     * headers are sent; no authorization or package name entry is passed.
     */
    fun fetchLoginToken(relationId: String, relationType: String, password: String, autoLogin: Boolean): Observable<FetchLoginTokenResponse> {
        // The body object is built when the method is called. The parsed FetchLoginTokenResponse
        // passes through LoginTokenResponseCheck.checkLoginToken before afterResponse.
        return Observable.just(FetchLoginTokenBody(relationId, relationType, password, autoLogin)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(FetchLoginTokenResponse::class.java, "fetchLoginToken", "/account/token", JsonUtils.toJson(body), HEADER_JT_DEVICE_ID, AppInfoUtils.deviceId(), HEADER_JT_APP_VERSION, "android" + '.' + AppInfoUtils.appVersion())
            }.map(LoginTokenResponseCheck::checkLoginToken)
            .compose(RxUtils.afterResponse())
    }

    /**
     * Uses the same path as fetchLoginToken but with PATCH, an empty JSON object body and the full
     * header set, so the current authorization is sent. The reply goes through
     * FetchLoginTokenCheck.checkLoginTokenAlt rather than the login check.
     */
    fun refreshToken(): Observable<FetchLoginTokenResponse> {
        return Observable.just(true).compose(RequestTransformers.beforeRequest())
            .flatMap {
                // The emitted true is ignored. It only serves to start the flatMap once
                // beforeRequest passes it on.
                request(FetchLoginTokenResponse::class.java, "refreshToken", "/account/token", "{}", *buildHeaders(), method = HttpMethod.PATCH)
            }.map(FetchLoginTokenCheck::checkLoginTokenAlt)
            .compose(RxUtils.afterResponse())
    }

    /**
     * Registers this device's session for the signed-in user (the device id, language and time
     * zone, with the full header set), as the login chain does after the profile sync. Emits
     * whether the server took it.
     */
    fun setUserSession(): Observable<Boolean> {
        // The body is assembled inside the flatMap, so the locale and time zone are read when the
        // flatMap runs, not when the method is called.
        return Observable.just(true).compose(RequestTransformers.beforeRequest())
            .flatMap {
                // Language is a BCP 47 tag such as "en-US" and the time zone is an id such as
                // "Europe/Paris".
                val body = JSONObject().put("deviceId", AppInfoUtils.deviceId())
                    .put("language", Locale.getDefault().toLanguageTag()).put("timeZone", TimeZone.getDefault().id)
                // The reply is reduced to a Boolean by IsSuccessfulResult.isSuccessful. The same
                // mapper is used by liveLocationDelete, unbindParentAccount and the Bluetooth add
                // and delete calls.
                request(BaseResponse::class.java, "setUserSession", "/account/session", body.toString(), *buildHeaders())
            }.map(IsSuccessfulResult::isSuccessful)
            .compose(RxUtils.afterResponse())
    }

    /**
     * No headers are passed, so requestImpl receives an empty header array. The reply is mapped to
     * a Boolean by RateLimitedResultChecker.checkRateLimitedResult.
     */
    fun sendSMSCode(phone: String, type: String): Observable<Boolean> {
        return Observable.just(SendSMSCodeBody(phone, type)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(
                    BaseResponse::class.java, "sendCode", "/phoneValidator/sendCode", JsonUtils.toJson(body)
                )
            }.map(RateLimitedResultChecker::checkRateLimitedResult)
            .compose(RxUtils.afterResponse())
    }

    /**
     * Sends the same phone and type fields as sendSMSCode plus the entered code, again without
     * headers. SmsCodeResultChecker.checkSmsCodeResult maps the reply to the emitted Boolean.
     */
    fun verifySMSCode(phone: String, type: String, code: String): Observable<Boolean> {
        return Observable.just(VerifySMSCodeBody(phone, type, code)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(
                    BaseResponse::class.java, "verifyCode", "/phoneValidator/verifyCode", JsonUtils.toJson(body)
                )
            }.map(SmsCodeResultChecker::checkSmsCodeResult)
            .compose(RxUtils.afterResponse())
    }

    /**
     * cyvabexId is optional and is passed through setCyvabexId even when it is null.
     */
    fun checkMembership(usage: String, phone: String, cyvabexId: String? = null): Observable<Boolean> {
        // The body is built eagerly at call time from phone and usage.
        // MembershipCheck.checkMembership then maps the MembershipResponse to a Boolean.
        return Observable.just(MembershipBody(phone, usage).setCyvabexId(cyvabexId)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(MembershipResponse::class.java, "checkMembership", "/phoneverify/checkMembership", JsonUtils.toJson(body))
            }.map(MembershipCheck::checkMembership)
            .compose(RxUtils.afterResponse())
    }

    /**
     * phoneType is sent as an Int next to phone and usage, and the emitted String is whatever
     * AuthCodeProvider.extractProvider returns. The track name "authCodeProvider" differs from the
     * method name, so tracker entries show that label.
     */
    fun getAuthCodeType(phone: String, phoneType: Int, usage: String): Observable<String> {
        return Observable.just(AuthCodeTypeBody(phone, phoneType, usage)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(AuthCodeTypeResponse::class.java, "authCodeProvider", "/phoneverify/getProvider", JsonUtils.toJson(body))
            }.map(AuthCodeProvider::extractProvider)
            .compose(RxUtils.afterResponse())
    }

    /**
     * Sends a GET with no body and the full headers, and emits only the DataBean that
     * SecondPhoneData.extractData takes from the reply.
     */
    fun getSecondPhone(): Observable<SecondPhoneResponse.DataBean> {
        return Observable.just(true).compose(RequestTransformers.beforeRequest())
            .flatMap {
                // A null body is passed for this GET, and requestImpl receives it as null.
                request(SecondPhoneResponse::class.java, "secondPhone", "/v2/secondPhone", null, *buildHeaders(), method = HttpMethod.GET)
            }.map(SecondPhoneData::extractData)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * country is placed in the path exactly as given. quantity, 10 by default, and the current
     * secondPhoneSetting travel in a JSON body passed along with a GET.
     */
    fun getSecondPhoneAvailablePhone(country: String, quantity: Int = 10): Observable<List<String>> {
        return Observable.just(true).compose(RequestTransformers.beforeRequest())
            .flatMap {
                // secondPhoneSetting is read inside the flatMap, when it runs, whereas
                // getSecondPhoneCyvaBexNumber reads it when the method is called.
                request(SecondPhoneAvailablePhoneResponse::class.java, "availablePhone", "/v2/secondPhone/availablePhone/$country", JsonUtils.toJson(SecondPhoneAvailablePhoneBody(quantity, AdvancedSettingsActivity.secondPhoneSetting())), *buildHeaders(), method = HttpMethod.GET)
            }.map(AvailablePhoneNumbers::extractPhoneNumbers)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * The whole body, including the setting, is fixed when this method runs, so a setting change
     * made before subscription is not picked up.
     */
    fun getSecondPhoneCyvaBexNumber(vipType: String, outPhone: String): Observable<SecondPhoneBean> {
        return Observable.just(SecondPhoneCyvaBexNumberBody(vipType, outPhone, AdvancedSettingsActivity.secondPhoneSetting())).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(SecondPhoneCyvaBexNumberResponse::class.java, "cyvabexNumber", "/v2/secondPhone/justalkNumber", JsonUtils.toJson(body), *buildHeaders())
            }.map(CyvaBexNumberSecondPhone::extractSecondPhone)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * sociallyUserId may be null and is stored in the body as given. The emitted String is
     * whatever FromPhoneExtractor.extractFromPhone returns from the reply.
     */
    fun getFromPhone(toPhone: String, type: String, sociallyUserId: String?): Observable<String> {
        return Observable.just(GetFromPhoneBody(toPhone, type, sociallyUserId)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(GetFromPhoneResponse::class.java, "getFromPhone", "/v2/outCall/getFromPhone", JsonUtils.toJson(body), *buildHeaders())
            }.map(FromPhoneExtractor::extractFromPhone)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * Posts the caller's body with no headers. The reply passes through
     * QRCodeVerifyChecker.checkQRCodeNotUsed, and the mapping keeps the VerifyQRCodeResponse type.
     */
    fun verifyQRCodeLink(body: VerifyQRCodeBody): Observable<VerifyQRCodeResponse> {
        return Observable.just(body).compose(RequestTransformers.beforeRequest())
            .flatMap { body1 ->
                request(VerifyQRCodeResponse::class.java, "verifyQRCode", "/qrcode/verifyQrcode", JsonUtils.toJson(body1))
            }.map(QRCodeVerifyChecker::checkQRCodeNotUsed)
            .compose(RxUtils.afterResponse())
    }

    /**
     * Shares its response type with verifyQRCodeLink but uses another path and another checker,
     * QRCodeVerifyResultChecker.checkQRCodeStatus.
     */
    fun modifyQRCodeLink(body: ModifyQRCodeBody): Observable<VerifyQRCodeResponse> {
        return Observable.just(body).compose(RequestTransformers.beforeRequest())
            .flatMap { body1 ->
                request(VerifyQRCodeResponse::class.java, "modifyQRCode", "/qrcode/modifyQrcode", JsonUtils.toJson(body1))
            }.map(QRCodeVerifyResultChecker::checkQRCodeStatus)
            .compose(RxUtils.afterResponse())
    }

    /**
     * Sent with no headers. Emits only the link string that GetQrCodeUrl.extractUrl pulls from the
     * reply.
     */
    fun getQRCodeLink(body: GetQRCodeBody): Observable<String> {
        return Observable.just(body).compose(RequestTransformers.beforeRequest())
            .flatMap { body1 ->
                request(GetQRCodeResponse::class.java, "getQRCode", "/qrcode/getQrcode", JsonUtils.toJson(body1))
            }.map(GetQrCodeUrl::extractUrl)
            .compose(RxUtils.afterResponse())
    }

    /**
     * Uploads the caller's contact body with the full headers.
     * UploadContactMapper.mapUploadContact turns the reply into a ContactUploadResult pair.
     */
    fun uploadContact(body: UploadContactBody): Observable<ContactUploadResult> {
        return Observable.just(body).compose(RequestTransformers.beforeRequest())
            .flatMap { body1 ->
                request(UploadContactResponse::class.java, "uploadContact", "/contact/v2/uploadContact", JsonUtils.toJson(body1), *buildHeaders())
            }.map(UploadContactMapper::mapUploadContact)
            .compose(RxUtils.afterResponse())
    }

    /**
     * Has no map step: the parsed PurchaseResponse goes straight to afterResponse, and no headers
     * are sent.
     */
    fun purchase(body: PurchaseBody): Observable<PurchaseResponse> {
        return Observable.just(body).compose(RequestTransformers.beforeRequest())
            .flatMap { body1 ->
                request(PurchaseResponse::class.java, "purchase", "/purchase", JsonUtils.toJson(body1))
            }.compose(RxUtils.afterResponse())
    }

    /**
     * source may be null. The emitted list is the one VipInfoList.extractVipInfos takes from the
     * reply, and no headers are sent.
     */
    fun getVipInfos(source: String?): Observable<List<GetVipInfosResponse.VipInfoBean>> {
        return Observable.just(GetVipInfosBody(source)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(GetVipInfosResponse::class.java, "getVipInfos", "/membership/getVipInfos", JsonUtils.toJson(body))
            }.map(VipInfoList::extractVipInfos)
            .compose(RxUtils.afterResponse())
    }

    /**
     * 实时位置共享 - 更新位置
     */
    fun liveLocationUpdate(longitude: Double, latitude: Double): Observable<Boolean> {
        // Names POST explicitly even though it is the default. The coordinates go into the body
        // with longitude first, matching the parameter order.
        return Observable.just(JTLiveLocationUpdateBody(longitude, latitude)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(BaseResponse::class.java, "liveLocationUpdate", "/location", JsonUtils.toJson(body), *buildHeaders(), method = HttpMethod.POST)
            }.map(ResultSuccessPredicate::isResultSuccess)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * 实时位置共享 - 开始共享
     */
    fun liveLocationShare(vararg uids: String): Observable<JTLiveLocationShareResponseData> {
        // Joins the uids with commas so they fit in one path segment.
        val builder = StringBuilder()
        // A comma is appended only between items. For "a", "b", "c" the loop yields "a,b,c" with
        // no trailing comma; with no uids the string stays empty and the path becomes
        // "/locationSharing/".
        for (i in uids.indices) {
            builder.append(uids[i])
            if (i < uids.size - 1) {
                builder.append(",")
            }
        }
        // The joined string is fixed at call time and is the only value the flatMap sees. The POST
        // carries no body, because all its data is in the path.
        return Observable.just(builder.toString()).compose(RequestTransformers.beforeRequest())
            .flatMap { toUidListStr ->
                request(JTLiveLocationShareResponse::class.java, "liveLocationShare", "/locationSharing/$toUidListStr", null, *buildHeaders(), method = HttpMethod.POST)
            }.map(LiveLocationShareData::extractData)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * 实时位置共享 - 修改共享状态
     */
    fun liveLocationStatus(toUid: String, status: String): Observable<Boolean> {
        // PATCHes the sharing entry for toUid with the new status in the body. The reply goes
        // through ResultOkOrPendingChecker.isResultOkOrPending, the only call in this class that
        // uses that mapper.
        return Observable.just(JTLiveLocationStatusBody(status)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(BaseResponse::class.java, "liveLocationStatus", "/locationSharing/$toUid", JsonUtils.toJson(body), *buildHeaders(), method = HttpMethod.PATCH)
            }.map(ResultOkOrPendingChecker::isResultOkOrPending)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * 实时位置共享 - 停止共享
     */
    fun liveLocationDelete(toUid: String): Observable<Boolean> {
        // Sends a DELETE to the same path as liveLocationStatus, with no body. The lambda ignores
        // the emitted value and reads the captured toUid, which is the same string.
        return Observable.just(toUid).compose(RequestTransformers.beforeRequest())
            .flatMap {
                request(BaseResponse::class.java, "liveLocationDelete", "/locationSharing/$toUid", null, *buildHeaders(), method = HttpMethod.DELETE)
            }.map(IsSuccessfulResult::isSuccessful)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * 实时位置共享 - 查询当前共享中列表
     */
    fun liveLocationQuery(): Observable<List<JTLiveLocationSharing>> {
        // GETs the collection path with no id. LiveLocationSharingList.extractSharingList turns
        // the reply into the emitted list.
        return Observable.just(true).compose(RequestTransformers.beforeRequest())
            .flatMap {
                request(JTLiveLocationQueryResponse::class.java, "liveLocationQuery", "/locationSharing", null, *buildHeaders(), method = HttpMethod.GET)
            }.map(LiveLocationSharingList::extractSharingList)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * Sends birthday and fullName without headers and emits the ids that
     * AvailableCyvaBexIdsExtractor.extractCyvabexIds returns.
     */
    fun getAvailableCyvaBexIds(birthday: String, fullName: String): Observable<List<String>> {
        return Observable.just(GetAvailableCyvaBexIdsBody(birthday, fullName)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(GetAvailableCyvaBexIdsResponse::class.java, "getAvailableCyvaBexIds", "/account/getAvailableCyvaBexIds", JsonUtils.toJson(body))
            }.map(AvailableCyvaBexIdsExtractor::extractCyvabexIds)
            .compose(RxUtils.afterResponse())
    }

    /**
     * Describes a single file. toUid defaults to null, and the emitted list is taken from the
     * reply by OssListExtractor.extractOssList.
     */
    fun getOSS(usage: String, fileType: String, md5: String, fileLength: String, pixelWidth: Long, toUid: String? = null): Observable<List<OSSResponse.GetOSSDataBean>> {
        // OssFileTypes.CHANNELS is sent as it is, together with the single file's details.
        return Observable.just(OSSBody(usage, OssFileTypes.CHANNELS, fileType, md5, fileLength, pixelWidth, toUid)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(OSSResponse::class.java, "getOSS", "/file/v3/getOSS", JsonUtils.toJson(body), *buildHeaders())
            }.map(OssListExtractor::extractOssList)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * Batch form of getOSS for several files. It shares the "getOSS" track name, so tracker
     * entries for the two calls differ only by path.
     */
    fun getOSSList(usage: String, fileList: List<MediaFile>): Observable<OSSListResponse> {
        // Holds one OSSFile per media item, in fileList order. An empty fileList sends an empty
        // file array.
        val fileInfo = ArrayList<OSSListBody.OSSFile>()
        fileList.forEach {
            // durationMs is divided by 1000 before it goes into the body; the other fields are
            // copied from the item unchanged.
            fileInfo.add(OSSListBody.OSSFile(it.md5, it.fileType, it.fileKey, (it.durationMs / 1000), it.width, it.height))
        }
        val types = ArrayList<OSSListBody.OSSType>()
        // Every known file type is sent in OssFileTypes.CHANNELS order, each wrapped as an OSSType.
        OssFileTypes.CHANNELS.forEach {
            types.add(OSSListBody.OSSType(it))
        }
        // Unlike the single-file call, this emits the whole OSSListResponse. doOnNext runs
        // OssListValidator.validateOssListResponse and passes the same object on, and an exception
        // thrown there becomes an error on the stream.
        return Observable.just(OSSListBody(usage, types, fileInfo)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(OSSListResponse::class.java, "getOSS", "/file/v3/batch/getOSS", JsonUtils.toJson(body), *buildHeaders())
            }.doOnNext(OssListValidator::validateOssListResponse)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * Builds a URL without any network call. ossUrl is appended unchanged, so "k1" gives
     * ServerConfig.BASE_URL followed by "/file/v3/getFile/k1".
     */
    fun getOSSFileUrl(ossUrl: String): String {
        return ServerConfig.BASE_URL + "/file/v3/getFile/$ossUrl"
    }

    /**
     * Same pattern as getOSSFileUrl for the getVideoCover path: "k1" yields BASE_URL plus
     * "/file/v3/getVideoCover/k1".
     */
    fun getOSSVideoCoverUrl(ossUrl: String): String {
        return ServerConfig.BASE_URL + "/file/v3/getVideoCover/$ossUrl"
    }

    /**
     * Sends one file's type, url and md5 and emits the single string that
     * EncryptedOssUrl.extractUrl extracts. The track name "getEncryptOSS" is shared with
     * encryptOSSList.
     */
    fun encryptOSS(ossType: String, url: String, md5: String): Observable<String> {
        return Observable.just(EncryptOSSBody(ossType, url, md5)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(EncryptOSSResponse::class.java, "getEncryptOSS", "/file/v3/encryptOSS", JsonUtils.toJson(body), *buildHeaders())
            }.map(EncryptedOssUrl::extractUrl)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * Builds one md5 and url pair per media item, in list order, and requests them all in one
     * batch under the same ossType. OssFileUrls.extractFileUrls turns the reply into the emitted
     * list of strings.
     */
    fun encryptOSSList(ossType: String, fileList: List<MediaFile>): Observable<List<String>> {
        val ossFileList = ArrayList<EncryptOSSListBody.OSSFile>()
        fileList.forEach {
            ossFileList.add(EncryptOSSListBody.OSSFile(it.md5, it.url))
        }
        return Observable.just(EncryptOSSListBody(ossType, ossFileList)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(EncryptOSSListResponse::class.java, "getEncryptOSS", "/file/v3/batch/encryptOSS", JsonUtils.toJson(body), *buildHeaders())
            }.map(OssFileUrls::extractFileUrls)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * Removes an uploaded file from the file store by its url. Only the uploader's own files can
     * be removed.
     */
    fun deleteOSSFile(url: String): Observable<Boolean> {
        // The JSONObject body holding only the url is created at call time and serialised inside
        // the flatMap. BaseResultCheck.checkResult, also used by adAttribution, maps the reply to
        // a Boolean.
        return Observable.just(JSONObject().put("url", url)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(BaseResponse::class.java, "deleteOSS", "/file/v3/deleteFile", body.toString(), *buildHeaders())
            }.map(BaseResultCheck::checkResult)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    fun getFamilyId(): Observable<String> {
        return Observable.just(true).compose(RequestTransformers.beforeRequest())
            .flatMap {
                // GET with no body. FamilyIdExtractor.extractFamilyId reduces the reply to the
                // emitted id string.
                request(JTFamilyIdResponse::class.java, "familyId", "/familyId", null, *buildHeaders(), method = HttpMethod.GET)
            }.map(FamilyIdExtractor::extractFamilyId)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * Unbinds the parent account parentUid from the kids account cyvabexId.
     */
    fun unbindParentAccount(cyvabexId: String, parentUid: String): Observable<Boolean> {
        // Both ids are put into a JSON object right away, so the body is fixed before
        // subscription.
        val content = JSONObject().put("cyvabexId", cyvabexId).put("parentUid", parentUid)
        return Observable.just(content).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(BaseResponse::class.java, "unbindParentAccount", "/parentAccount/unbind", body.toString(), *buildHeaders())
            }.map(IsSuccessfulResult::isSuccessful)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * 蓝牙设备 - the user's devices as the server keeps them
     */
    fun refreshBTDevices(): Observable<List<JTBleDevice>> {
        return Observable.just(true).compose(RequestTransformers.beforeRequest())
            .flatMap {
                // GET on the device collection. BtDevicesExtractor turns the reply into
                // JTBleDevice objects, and the same object also supplies toBean for addBTDevice.
                request(JTBTDevicesResponse::class.java, "refreshBTDevices", "/bluetooth", null, *buildHeaders(), method = HttpMethod.GET)
            }.map(BtDevicesExtractor::extractDevices)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * 蓝牙设备 - adds a paired device
     */
    fun addBTDevice(device: JTBleDevice): Observable<Boolean> {
        // The device is converted to its request bean when the method is called. The POST goes to
        // the same path that refreshBTDevices reads with GET.
        return Observable.just(BtDevicesExtractor.toBean(device)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(BaseResponse::class.java, "addBTDevice", "/bluetooth", JsonUtils.toJson(body), *buildHeaders(), method = HttpMethod.POST)
            }.map(IsSuccessfulResult::isSuccessful)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * 蓝牙设备 - removes a device by its MAC address
     */
    fun deleteBTDevice(device: JTBleDevice): Observable<Boolean> {
        // The address is read from the device at call time and placed directly in the path. The
        // DELETE carries no body.
        return Observable.just(device.address).compose(RequestTransformers.beforeRequest())
            .flatMap { address ->
                request(BaseResponse::class.java, "deleteBTDevice", "/bluetooth/$address", null, *buildHeaders(), method = HttpMethod.DELETE)
            }.map(IsSuccessfulResult::isSuccessful)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * Turns a local moment into a publish request. Only each file's url is sent, and a link, when
     * present, changes both the text and the type.
     */
    fun momentPublish(moment: MomentPost): Observable<MomentBean> {
        val fileList = ArrayList<MomentFileBean>()
        moment.fileList.forEach {
            fileList.add(MomentFileBean(it.url))
        }
        // element and text are var because the link branch below overwrites them.
        var element = moment.type
        var text = moment.text
        val momentLink: MomentLink? = moment.link
        // Assigned exactly once in each branch, so it can stay a val.
        val linkBean: MomentLinkBean?
        if (momentLink != null) {
            // A shared link is published as a text moment with the link appended to the text
            text = "$text\n${momentLink.url}"
            // For example, text "Look" and url "x/y" yield "Look\nx/y". The bean keeps the url and
            // title, and its third field is null.
            linkBean = MomentLinkBean(momentLink.url, momentLink.title, null)
            // In this branch the moment's own type is discarded, while fileList is still sent as
            // built above.
            element = "Moment.Text"
        } else {
            // Without a link, moment.type and moment.text are sent unchanged.
            linkBean = null
        }
        // The uuid sent is the one held by the local moment. PublishedMoment.extractMoment returns
        // the MomentBean taken from the reply.
        return Observable.just(MomentPublishBody(moment.momentUuid, element, fileList, linkBean, text)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(MomentPublishResponse::class.java, "momentPublish", "/moments/v3/publish", JsonUtils.toJson(body), *buildHeaders())
            }.map(PublishedMoment::extractMoment)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * The reply goes through BaseResultCheckAlt.checkResultAlt, not the BaseResultCheck used by
     * deleteOSSFile.
     */
    fun momentDelete(momentId: String): Observable<Boolean> {
        return Observable.just(MomentDeleteBody(momentId)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(BaseResponse::class.java, "momentDelete", "/moments/v3/delete", JsonUtils.toJson(body), *buildHeaders())
            }.map(BaseResultCheckAlt::checkResultAlt)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * Requests details for all ids in one call. The emitted list comes from
     * MomentDetailList.extractMomentList.
     */
    fun momentDetailList(momentIdList: List<String>): Observable<List<MomentBean>> {
        return Observable.just(MomentDetailBody(momentIdList)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(MomentDetailResponse::class.java, "momentDetail", "/moments/v3/detail", JsonUtils.toJson(body), *buildHeaders())
            }.map(MomentDetailList::extractMomentList)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * time is a required Long sent next to the nullable minSeq and toUid.
     * MomentTimelineList.extractMomentList produces the emitted list.
     */
    fun momentTimeline(minSeq: String?, toUid: String?, time: Long): Observable<List<MomentBean>> {
        // Every timeline request sends MomentPost.ITEM_TYPES. minSeq and toUid may be null.
        return Observable.just(MomentTimelineBody(minSeq, toUid, time, MomentPost.ITEM_TYPES)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(MomentTimelineResponse::class.java, "momentTimeline", "/moments/v3/timeline", JsonUtils.toJson(body), *buildHeaders())
            }.map(MomentTimelineList::extractMomentList)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * like and emoji are both sent in every call. SimpleResultCheck.checkSimpleResult maps the
     * reply to the emitted Boolean.
     */
    fun momentLike(momentId: String, like: Boolean, emoji: String): Observable<Boolean> {
        return Observable.just(MomentLikeBody(momentId, like, emoji)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(BaseResponse::class.java, "momentLike", "/moments/v3/like", JsonUtils.toJson(body), *buildHeaders())
            }.map(SimpleResultCheck::checkSimpleResult)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * Names the comment by momentId and commentUuid. ResultCheckerVoid.checkResultOnly yields the
     * Boolean.
     */
    fun momentCommentDelete(momentId: String, commentUuid: String): Observable<Boolean> {
        return Observable.just(MomentDeleteCommentBody(momentId, commentUuid)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(BaseResponse::class.java, "momentCommentDelete", "/moments/v3/deleteComment", JsonUtils.toJson(body), *buildHeaders())
            }.map(ResultCheckerVoid::checkResultOnly)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * lastCommentUuid and limit default to null and go into the body as null when omitted.
     * MomentCommentDataExtractor.extractCommentData supplies the emitted MomentGetCommentData.
     */
    fun momentCommentList(momentId: String, lastCommentUuid: String? = null, limit: Int? = null): Observable<MomentGetCommentData> {
        return Observable.just(MomentGetCommentBody(momentId, lastCommentUuid, limit)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(MomentGetCommentResponse::class.java, "momentCommentGet", "/moments/v3/getComment", JsonUtils.toJson(body), *buildHeaders())
            }.map(MomentCommentDataExtractor::extractCommentData)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * The caller supplies commentUuid, and referenceCommentId defaults to null.
     * PostCommentData.extractComment returns the CommentBean from the reply.
     */
    fun momentCommentPost(momentId: String, commentUuid: String, commentInfo: String, referenceCommentId: String? = null): Observable<CommentBean> {
        return Observable.just(MomentPostCommentBody(momentId, commentUuid, commentInfo, referenceCommentId)).compose(RequestTransformers.beforeRequest())
            .flatMap { body ->
                request(MomentPostCommentResponse::class.java, "momentCommentPost", "/moments/v3/postComment", JsonUtils.toJson(body), *buildHeaders())
            }.map(PostCommentData::extractComment)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * Sends a JSON object with one key, name, whose value is an object built from map.
     */
    fun adAttribution(name: String, map: Map<String, Any>): Observable<Boolean> {
        val params = JSONObject()
        // Each entry is copied with JSONObject.put, so name "install" with map {a=1} gives the
        // body {"install":{"a":1}}.
        map.forEach {
            params.put(it.key, it.value)
        }
        // Built at call time; the flatMap only serialises it.
        val content = JSONObject().put(name, params)
        return Observable.just(content).compose(RequestTransformers.beforeRequest())
            .flatMap { json1 ->
                request(BaseResponse::class.java, "adAttribution", "/adAttribution", json1.toString(), *buildHeaders())
            }.map(BaseResultCheck::checkResult)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * GETs the result for fileKey in the path. ScanSensitiveCheck.checkSensitive maps the reply to
     * the emitted Boolean.
     */
    fun fetchScanResult(fileKey: String): Observable<Boolean> {
        return Observable.just(true).compose(RequestTransformers.beforeRequest())
            .flatMap {
                request(JTScanResultResponse::class.java, "scanResult", "/file/scanResult/$fileKey", null, *buildHeaders(), method = HttpMethod.GET)
            }.map(ScanSensitiveCheck::checkSensitive)
            .compose(RxUtils.afterResponse())
            .compose(RequestSchedulers.instance.schedulers())
    }

    /**
     * Verbs handed to requestImpl. request defaults to POST, so most POST calls here omit the
     * method argument.
     */
    enum class HttpMethod {
        GET, POST, PATCH, DELETE
    }

    /**
     * Core of every call: turns one HTTP exchange into a single-item Observable. Nothing runs
     * until subscription, and each new subscription repeats the whole exchange, because
     * Observable.create reruns its block.
     */
    private fun <T : Any> request(classOfResponse: Class<T>, trackName: String, path: String, body: String?, vararg headersAndValues: String, method: HttpMethod = HttpMethod.POST): Observable<T> {
        return Observable.create { emitter ->
            val tracer = HttpRequestTracker
            // A fresh id per exchange lets the tracker pair the request entry with its success or
            // failure entry.
            val id = tracer.nextRequestId()
            // The request is logged before it is sent, with the body and headers exactly as
            // passed.
            tracer.logRequest(id, trackName, rpcTypeName(), path, body, *headersAndValues)
            try {
                // requestImpl runs synchronously on whichever thread executes this block and
                // returns the raw reply text.
                val str = requestImpl(method, path, body, *headersAndValues)
                // Success is logged before parsing, so a reply that fails to parse leaves both a
                // success entry and a failure entry under the same id.
                tracer.logSuccess(id, trackName, rpcTypeName(), path, str)
                // A null result from fromJson becomes a NullPointerException through !!, which the
                // catch below reports like any other failure.
                val res = JsonUtils.fromJson(str, classOfResponse)!!
                // onComplete follows the single item, so downstream sees exactly one value per
                // successful exchange.
                emitter.onNext(res)
                emitter.onComplete()
            } catch (throwable: Throwable) {
                tracer.logFailure(id, trackName, rpcTypeName(), path, throwable)
                // After disposal onError is skipped, which stops RxJava from handing the error to
                // RxJavaPlugins as undeliverable.
                if (!emitter.isDisposed) {
                    emitter.onError(throwable)
                }
            }
        }
    }

    /**
     * Label passed to every tracker call in request to name the subclass's transport.
     */
    abstract fun rpcTypeName(): String

    /**
     * Performs the exchange for path with the given method and optional body, and returns the
     * reply body as text. Headers arrive as alternating names and values, as an empty array when
     * the endpoint passes none. An IOException thrown here reaches subscribers through onError.
     */
    @Throws(IOException::class)
    abstract fun requestImpl(method: HttpMethod, path: String, body: String?, vararg headers: String): String
}
