package app.util2

import app.errors.ErrorCodeException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test

/** The number that the phone sign-up and phone-change screens send on from a country code and the typed number. */
class NormalizePhoneNumberTest {

    private fun rejected(countryCode: String, number: String) =
        assertEquals(1, assertThrows(ErrorCodeException::class.java) { normalizePhoneNumber(countryCode, number) }.reason)

    @Test
    fun aValidNumberGetsItsCountryCodeInPlaceOfOneTrunkZero() {
        assertEquals("+447911123456", normalizePhoneNumber("+44", "07911123456"))
        assertEquals("+14155552671", normalizePhoneNumber("+1", "4155552671"))
        rejected("+44", "12345")
    }

    @Test
    fun aNumberThatIsOnlyValidWithItsLeadingZeroKeepsIt() {
        assertEquals("+390612345678", normalizePhoneNumber("+39", "0612345678"))
        rejected("+39", "0012")
    }

    @Test
    fun chineseNumbersAreCheckedByLengthAndPrefix() {
        assertEquals("+8613812345678", normalizePhoneNumber("+86", "13812345678"))
        assertEquals("+8613812345678", normalizePhoneNumber("+86", "013812345678"))
        rejected("+86", "23812345678")
        rejected("+86", "138123")
    }
}
