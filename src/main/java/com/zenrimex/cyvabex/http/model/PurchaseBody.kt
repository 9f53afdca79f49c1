/*
 * Builds a BaseBody for a purchase from the constructor's product and receipt values, plus
 * identity values read at construction.
 */
package com.zenrimex.cyvabex.http.model

import com.zenrimex.cyvabex.profile.JTProfileManager
import com.cyvabex.cloud.lemon.MtcUeDb

class PurchaseBody(private val productId: String,
                   private val token: String?,
                   private val receiptId: String?,
                   private val extra: String?,
                   private val fromSource: String?) : BaseBody() {
    /**
     * uid, relationType and relationId are read once, when the object is created. A body built
     * earlier keeps the values current at that moment.
     */
    private val uid: String? = JTProfileManager.getInstance().ueUid
    private val relationType: String? = MtcUeDb.Mtc_UeDbGetIdTypeX()
    private val relationId: String? = MtcUeDb.Mtc_UeDbGetId()
    /**
     * revenue and currency stay null unless the caller sets them after construction.
     */
    var revenue : Double? = null
    var currency: String? = null

    /**
     * toString leaves out uid, relationType and relationId. It prints only the constructor values
     * plus revenue and currency.
     */
    override fun toString(): String {
        return "PurchaseBody{" +
                "productId='" + productId + '\'' +
                ", token='" + token + '\'' +
                ", receiptId='" + receiptId + '\'' +
                ", extra='" + extra + '\'' +
                ", fromSource='" + fromSource + '\'' +
                ", revenue=" + revenue +
                ", currency='" + currency + '\'' +
                '}'
    }
}
