/*
 * Builds a DiscountViewModel bound to one plan info; a request for DiscountViewModel or one of its
 * supertypes gets it, and any other class throws IllegalArgumentException.
 */
package app.discount

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.zenrimex.cyvabex.vip.discount.JTDiscountPlanInfo

class DiscountViewModelFactory(
    private val planInfo: JTDiscountPlanInfo,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(DiscountViewModel::class.java)) {
            return DiscountViewModel(planInfo) as T
        } else {
            throw IllegalArgumentException("Unknown ViewModel class:$modelClass")
        }
    }
}
