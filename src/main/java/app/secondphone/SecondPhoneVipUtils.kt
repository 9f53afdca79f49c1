/*
 * A bean counts as active only when isVip is true and expireTime is later than the synchronized
 * server time, not the device clock. The object exposes these checks as static methods that
 * delegate to the extension properties.
 */
package app.secondphone

import com.zenrimex.cyvabex.http.model.OutCallBean
import com.zenrimex.cyvabex.http.model.SecondPhoneBean
import jd.TimestampSync

val OutCallBean.isActive: Boolean
    get() = isVip && expireTime > TimestampSync.instance.getServerTime2()


val SecondPhoneBean.isActive: Boolean
    get() = isVip && expireTime > TimestampSync.instance.getServerTime2()

/** The checks above, for callers that name them by this object. */
object SecondPhoneVipUtils {

    @JvmStatic
    fun isActiveSecondPhone(bean: SecondPhoneBean): Boolean = bean.isActive

    @JvmStatic
    fun isActive(bean: SecondPhoneBean): Boolean = bean.isActive

    @JvmStatic
    fun isActiveOutCall(bean: OutCallBean): Boolean = bean.isActive
}
