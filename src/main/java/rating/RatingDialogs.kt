package rating

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import app.AppRatingHelper
import app.analytics.events.FirstRateTracker
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zenrimex.cyvabex.R
import databinding.FragmentRatingBottomSheetBinding

/**
 * The rating sheet that AppRatingHelper shows when a feature makes a prompt due. "Rate us" opens the
 * store listing and records the five-star click; "Send feedback" opens the feedback screen. Each
 * choice is tracked with the feature's name and closes the sheet.
 */
class RatingDialogs : BottomSheetDialogFragment() {

    private val featureName: String
        get() = requireArguments().getString(ARG_FEATURE_NAME).orEmpty()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = DataBindingUtil.inflate<FragmentRatingBottomSheetBinding>(
            inflater, R.layout.fragment_rating_bottom_sheet, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.rateButton).setOnClickListener {
            FirstRateTracker.firstRateOk(featureName)
            AppRatingHelper.openStoreAndRecord(requireContext(), featureName)
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.feedbackButton).setOnClickListener {
            FirstRateTracker.firstRateNegative(featureName)
            AppRatingHelper.openFeedback(requireContext())
            dismissAllowingStateLoss()
        }
    }

    companion object {
        private const val ARG_LIKED = "liked"
        private const val ARG_FEATURE_NAME = "featureName"

        /** [liked] is the feature's flag (1 chats, 2 calls, 4 sensitive album, 8 location). */
        fun newInstance(liked: Int, featureName: String): RatingDialogs {
            return RatingDialogs().apply {
                arguments = bundleOf(ARG_LIKED to liked, ARG_FEATURE_NAME to featureName)
            }
        }
    }
}
