/*
 * Validates phone numbers and picks a region for the current device. normalizePhoneNumber builds
 * an international number and checks it. For +86 it checks only length and prefix. For any other
 * country code, libphonenumber must find the number possible and valid. Every rejection surfaces
 * as ErrorCodeException(1). getRegionInfo works through a chain of region sources and packs the
 * resolved code, its name and its paired value into a RegionInfo.
 */
package app.util2

import android.content.Context
import app.contact.PhoneNumbers
import app.errors.ErrorCodeException
import app.system.AppUtils
import app.system.LocaleUtils
import com.zenrimex.cyvabex.model.CountryManager
import com.google.i18n.phonenumbers.PhoneNumberUtil

fun normalizePhoneNumber(countryCode: String, nationalNumber: String): String {
    // One leading zero is dropped before the international form is built. The original number is
    // kept for the retry below.
    val hasLeadingZero = nationalNumber.startsWith("0")
    val national = if (hasLeadingZero) {
        nationalNumber.substring(1)
    } else {
        nationalNumber
    }
    var e164 = PhoneNumbers.toInternational(countryCode, national)
    val e164Length = e164.length
    if (countryCode == "+86") {
        // +86 号码只按长度（12 到 14 位）和前缀校验
        when (e164Length) {
            in 12..14 -> {
                // Examples: a 14-character number must start with "+861", a 13-character one with
                // "+86574", and a 12-character one with "+8610".
                when {
                    e164Length == 14 -> if (!e164.startsWith("+861")) {
                        throw ErrorCodeException(1)
                    }
                    e164Length == 13 -> if (!e164.startsWith("+86574")) {
                        throw ErrorCodeException(1)
                    }
                    e164Length == 12 -> if (!e164.startsWith("+8610")) {
                        throw ErrorCodeException(1)
                    }
                }
            }
            else -> throw ErrorCodeException(1)
        }
    } else {
        // ErrorCodeException is itself an Exception, so the throws inside this block are caught
        // and rethrown as the same error code. Parse failures end up the same way.
        try {
            val phoneNumberUtil = PhoneNumberUtil.getInstance()
            val phoneNumber = phoneNumberUtil.parse(e164, "CN")
            if (!phoneNumberUtil.isPossibleNumber(phoneNumber) ||
                !phoneNumberUtil.isValidNumber(phoneNumber)
            ) {
                // 当phone number开头是0并且手机验证阿不过的时候，再重新拼接一下尝试验证
                if (!hasLeadingZero) {
                    throw ErrorCodeException(1)
                } else {
                    // The retry builds the number from the country code plus the untrimmed
                    // national number, leading zero included. It is reached only when the number
                    // lost a zero and failed validation.
                    e164 = PhoneNumbers.toInternational(countryCode, countryCode + nationalNumber)
                    val phoneNumberWithPrefix = phoneNumberUtil.parse(e164, "CN")
                    if (!phoneNumberUtil.isPossibleNumber(phoneNumberWithPrefix) ||
                        !phoneNumberUtil.isValidNumber(phoneNumberWithPrefix)
                    ) {
                        throw ErrorCodeException(1)
                    }
                }
            }
        } catch (e: Exception) {
            throw ErrorCodeException(1)
        }
    }
    return e164
}

fun getRegionInfo(
    context: Context,
    preferToUseDeviceRegion: Boolean = false,
    devicePriorOverOpConf: Boolean = false
): RegionInfo {
    // When preferToUseDeviceRegion is true, the code is "CN" right away, and the SIM and locale
    // sources are never consulted.
    var regionCode = if (preferToUseDeviceRegion) {
        "CN"
    } else {
        ""
    }

    if (regionCode.isEmpty()) {
        // A SIM country code is used as it is returned. Only the locale fallback below is
        // uppercased.
        regionCode = AppUtils.getSimCountryCode(context) ?: ""
    }

    // With devicePriorOverOpConf, a missing SIM country resolves to "CN" before the locale is
    // considered.
    if (devicePriorOverOpConf && regionCode.isBlank()) {
        regionCode = "CN"
    }

    if (regionCode.isBlank()) {
        // 为空时采用系统语言的国家，仍为空则用 US
        regionCode = LocaleUtils.getSystemLocale().country.takeIf { it.isNotBlank() } ?: "US"
        regionCode = regionCode.uppercase()
    }

    // The name and the paired value are both looked up from the final region code, whichever
    // source supplied it.
    val regionName = CountryManager.getCountryName(regionCode)

    val regionPairedValue = if ("".isBlank()) {
        CountryManager.getPairedValue(context, regionCode)
    } else {
        ""
    }

    return RegionInfo(
        regionCode = regionCode,
        regionName = regionName,
        regionPairedValue = regionPairedValue,
    )
}
