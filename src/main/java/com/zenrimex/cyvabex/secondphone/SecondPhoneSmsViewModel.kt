/*
 * Holds second phone SMS screen state in a ViewModel: a tab position and, for each country key, a
 * phone list with a cursor. saveNumbers creates or replaces a country's list and resets its
 * cursor. getNumber reads the entry at the cursor, and nextNumber moves the cursor forward.
 * removeNumber drops the country. The factory supplies the starting position through the
 * constructor.
 */
package com.zenrimex.cyvabex.secondphone

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SecondPhoneSmsViewModel(initialPosition: Int) : ViewModel() {

    var position = initialPosition

    private val phoneListsByCountry = HashMap<String, CountryPhoneList>()

    fun getNumber(country: String): String? = phoneListsByCountry[country]?.getCurrent()

    fun nextNumber(country: String): String? = phoneListsByCountry[country]?.getNext()

    fun removeNumber(country: String) {
        phoneListsByCountry.remove(country)
    }

    fun saveNumbers(country: String, phones: List<String>) {
        // setPhones returns Unit, so the elvis branch runs only when the country has no list yet.
        // That branch creates and stores one.
        phoneListsByCountry[country]?.setPhones(phones) ?: CountryPhoneList(country).apply {
            setPhones(phones)
            phoneListsByCountry[country] = this
        }
    }

    /** The tab that the second phone's screen is to come back to. */
    fun backToTab(tab: Int) {
        position = tab
    }

    /**
     * The cursor stays in 0 until size - 1. Example: with [a, b], getNext returns b and moves to
     * 1. After that getNext returns null, and getCurrent keeps returning b.
     */
    class CountryPhoneList(private val country: String) {
        private val phones = ArrayList<String>()
        private var index = 0

        fun getCurrent(): String? = if (phones.isEmpty()) null else phones[index]

        fun getNext(): String? = if (phones.isEmpty() || index == phones.size - 1) null else phones[++index]

        /**
         * Copies the given numbers and resets the cursor. An empty list makes getCurrent and
         * getNext return null.
         */
        fun setPhones(phones: List<String>) {
            this.phones.clear()
            this.phones.addAll(phones)
            index = 0
        }
    }

    class SmsViewModelFactory(private val initialPosition: Int) : ViewModelProvider.NewInstanceFactory() {
        /**
         * Ignores modelClass and always builds SecondPhoneSmsViewModel with the stored position.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SecondPhoneSmsViewModel(initialPosition) as T
        }
    }

}
