package app.discount

class DiscountPlanProduct(
    val productId: String,
    //折后价格
    val offerPrice: String,
    //原价
    val originalPrice: String,
    val savePercent: Int,
    val btnText: String,
) {

    /** The offer price under the name that the second discount layout reads. */
    val price: String get() = offerPrice

    /** The plan's line over its price (the original price) under the name that the second layout reads. */
    val name: String get() = originalPrice

    /** The save percent and the button text under the names that the discount plan screen reads. */
    val discount: Int get() = savePercent

    val buttonText: String get() = btnText

    /**
     * Equality compares all five fields. hashCode combines the same fields, so equal instances
     * hash alike.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DiscountPlanProduct) return false
        if (productId != other.productId) return false
        if (offerPrice != other.offerPrice) return false
        if (originalPrice != other.originalPrice) return false
        if (savePercent != other.savePercent) return false
        if (btnText != other.btnText) return false
        return true
    }

    /**
     * This is the usual 31-multiplier combination, in the same field order as equals.
     */
    override fun hashCode(): Int {
        var h = productId.hashCode()
        h = 31 * h + offerPrice.hashCode()
        h = 31 * h + originalPrice.hashCode()
        h = 31 * h + savePercent
        h = 31 * h + btnText.hashCode()
        return h
    }

    override fun toString(): String {
        return "JTDiscountPlanProduct(productId=$productId, offerPrice=$offerPrice, originalPrice=$originalPrice, savePercent=$savePercent, btnText=$btnText)"
    }

}
