package com.zenrimex.cyvabex.purchase

/**
 * The kinds of VIP plan. [value] is the plan's type as the server and the store products name it;
 * [type], [typeName] and [id] are the same string under the names that callers use.
 */
enum class VipType(val value: String, private val label: String) {
    Plus("plus", "Plus"),
    Premium("premium", "Premium"),
    Family("family", "Premium Family"),
    KidsPremium("kidsPremium", "Kids Premium"),
    Education("education", "Education"),
    ParentOutCall("parentOutCall", "Parent Out Call"),
    OutCallFreeTime("outCallFreeTime", "Out Call Free Time"),
    OutCall500("outCall500", "Out Call 500"),
    OutCall1000("outCall1000", "Out Call 1000"),
    OutCall500us("outCall500us", "Out Call 500 US"),
    OutCall100sa("outCall100sa", "Out Call 100 SA"),
    OutCall200gb("outCall200gb", "Out Call 200 GB"),
    OutCall30eg("outCall30eg", "Out Call 30 EG"),
    OutCall30es("outCall30es", "Out Call 30 ES"),
    OutCall30ss("outCall30ss", "Out Call 30 SS"),
    OutCall30ye("outCall30ye", "Out Call 30 YE"),
    OutCall400in("outCall400in", "Out Call 400 IN"),
    OutCall60ae("outCall60ae", "Out Call 60 AE"),
    OutCall60ma("outCall60ma", "Out Call 60 MA"),
    OutCall60np("outCall60np", "Out Call 60 NP"),
    OutCall60ph("outCall60ph", "Out Call 60 PH"),
    OutCall60ru("outCall60ru", "Out Call 60 RU"),
    OutCall60sy("outCall60sy", "Out Call 60 SY");

    val type: String get() = value

    val typeName: String get() = value

    val id: String get() = value

    fun type(): String = value

    companion object {
        private fun find(value: String?): VipType? = entries.firstOrNull { it.value.equals(value, ignoreCase = true) }

        /**
         * The plan type in its own spelling; a type that names no plan is returned as given.
         */
        @JvmStatic
        fun fromValue(value: String?): String = find(value)?.value ?: value.orEmpty()

        @JvmStatic
        fun fromType(type: String?): String = fromValue(type)

        @JvmStatic
        fun fromProductType(productType: String?): String = fromValue(productType)

        /**
         * The plan's name to show; a type that names no plan is shown as given.
         */
        @JvmStatic
        fun displayName(value: String): String = find(value)?.label ?: value
    }
}
