/*
 * Turns an integer view type into a chat message view holder by inflating a data-binding layout
 * and wrapping its root view. One `when` does all the work: each branch picks a layout and a
 * holder class, and most holder classes serve two consecutive view types that differ only in
 * layout. Every holder is built from the same four arguments: the inflated root, the view type,
 * the hosting fragment and the recycler view. Views are inflated against the parent without being
 * attached to it. Only type 36 changes the binding before wrapping it, tinting an icon when not in
 * night mode.
 */
package app.chat.holder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.zenrimex.cyvabex.im.ChatSupportFragment
import com.zenrimex.cyvabex.im.viewholder.JTKidsFriendControlMessageHolder
import com.zenrimex.cyvabex.im.viewholder.JTKidsParentControlMessageHolder
import com.zenrimex.cyvabex.im.viewholder.JTSensitivityMessageHolder
import app.res.ResourceIds2
import app.databinding.AnimationBinding
import app.databinding.AvatarItemBinding
import app.databinding.AvatarNameBinding3
import app.databinding.AvatarRowBinding2
import app.databinding.CardContainerBinding
import app.databinding.CardInfoBinding
import app.databinding.CardItemBinding
import app.databinding.CardItemBinding2
import app.databinding.CardItemBinding3
import app.binding3.CardLayoutBinding
import app.databinding.CardProfileBinding2
import app.databinding.ChatBaseBinding
import app.databinding.ChatDetailBaseBinding
import app.databinding.ChatInputBinding
import app.databinding.ChatItemBindingBase
import app.databinding.ChatReplyPanelBaseBinding
import app.databinding.ChatReplyPanelCompactBaseBinding
import app.databinding.ContactAvatarBinding
import app.databinding.DoodleBinding
import app.databinding.DoodleLayoutBinding
import app.databinding.GifItemBinding
import app.databinding.GifItemBinding2
import app.databinding.IMVideoBinding
import app.databinding.IMVoiceItemBinding
import app.databinding.ImageMaskBinding
import app.databinding.ImageMaskBinding2
import app.databinding.ImageRowBinding
import app.databinding.ItemBinding2
import app.databinding.ItemCardBinding
import app.databinding.ItemInfoBinding
import app.databinding.KidsFriendBinding
import app.databinding.LinkedTextBinding
import app.databinding.LinkedTextBinding2
import app.databinding.LottieEmptyBinding
import app.databinding.StatsCardBinding
import app.databinding.TitleContentBinding
import app.databinding.VideoLayoutBinding
import app.databinding.VoiceViewBinding
import app.util2.getColorFromAttr
import app.util2.isNightMode

/**
 * Being abstract and holding only a companion object, the class itself is never instantiated
 * directly; all of its work happens in the static create method.
 */
abstract class ChatViewHolderFactory {
    companion object {

        @JvmStatic
        fun create(
            context: Context,
            parent: ViewGroup,
            viewType: Int,
            fragment: ChatSupportFragment,
            recyclerView: RecyclerView
        ): ChatMessageViewHolder {
            // The inflater is taken from the given context rather than from parent, so layouts are
            // inflated with that context's theme; the night-mode check for type 36 reads the same
            // context.
            val inflater = LayoutInflater.from(context)
            // Each branch matches exactly one constant, so their order does not matter; 40 and 41
            // only happen to be listed first. Values with no branch, for example 0, 37 or 39,
            // reach else, which inflates the same linkedText layout as type 5 through a plain
            // ViewDataBinding and wraps it in a TermsHintHolder.
            return when (viewType) {
                // Every branch inflates with attachToParent set to false and passes parent only so
                // the layout root gets layout params from it; the RecyclerView attaches the view
                // itself later. Only the binding's root view is handed on, and the binding object
                // is dropped here.
                40 -> JTKidsFriendControlMessageHolder(
                    DataBindingUtil.inflate<KidsFriendBinding>(
                        inflater, ResourceIds2.kidsFriend, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                // Types 40 and 41 each have their own layout and holder class, and no other view
                // type reuses either holder.
                41 -> JTKidsParentControlMessageHolder(
                    DataBindingUtil.inflate<StatsCardBinding>(
                        inflater, ResourceIds2.statsCard, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                // Types 1 and 2 likewise map to holders used nowhere else, unlike the paired types
                // from 3 to 30, where two layouts share one holder class.
                1 -> CardInfoHolder(
                    DataBindingUtil.inflate<CardInfoBinding>(
                        inflater, ResourceIds2.cardInfo, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                2 -> TitleContentHolder(
                    DataBindingUtil.inflate<TitleContentBinding>(
                        inflater, ResourceIds2.titleContent, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                // From here on, consecutive types come in pairs that share a holder class but
                // inflate different layouts; the holder still receives viewType, so it can tell
                // which of the two layouts it wraps.
                3 -> CallLogIconHolder(
                    DataBindingUtil.inflate<ImageRowBinding>(
                        inflater, ResourceIds2.imageRow, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                4 -> CallLogIconHolder(
                    DataBindingUtil.inflate<ChatBaseBinding>(
                        inflater, ResourceIds2.chatBase, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                // The linkedText layout inflated for type 5 is also the layout used by the else
                // branch, so editing it changes the rows of unknown view types too.
                5 -> TextMessageHolder(
                    DataBindingUtil.inflate<LinkedTextBinding>(
                        inflater, ResourceIds2.linkedText, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                6 -> TextMessageHolder(
                    DataBindingUtil.inflate<LinkedTextBinding2>(
                        inflater, ResourceIds2.linkedText2, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                7 -> ContactAvatarHolder(
                    DataBindingUtil.inflate<ContactAvatarBinding>(
                        inflater, ResourceIds2.contactAvatar, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                8 -> ContactAvatarHolder(
                    DataBindingUtil.inflate<AvatarNameBinding3>(
                        inflater, ResourceIds2.avatarName3, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                9 -> ImageMessageHolder(
                    DataBindingUtil.inflate<ImageMaskBinding>(
                        inflater, ResourceIds2.imageMask, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                10 -> ImageMessageHolder(
                    DataBindingUtil.inflate<ImageMaskBinding2>(
                        inflater, ResourceIds2.imageMask2, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                11 -> VideoMessageHolder(
                    DataBindingUtil.inflate<VideoLayoutBinding>(
                        inflater, ResourceIds2.videoLayout, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                12 -> VideoMessageHolder(
                    DataBindingUtil.inflate<IMVideoBinding>(
                        inflater, ResourceIds2.imVideo, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                13 -> SystemInfoViewHolder(
                    DataBindingUtil.inflate<CardItemBinding3>(
                        inflater, ResourceIds2.cardItem3, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                14 -> SystemInfoViewHolder(
                    DataBindingUtil.inflate<ItemInfoBinding>(
                        inflater, ResourceIds2.itemInfo, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                15 -> VoiceMessageHolder(
                    DataBindingUtil.inflate<IMVoiceItemBinding>(
                        inflater, ResourceIds2.imVoiceItem, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                16 -> VoiceMessageHolder(
                    DataBindingUtil.inflate<VoiceViewBinding>(
                        inflater, ResourceIds2.voiceView, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                17 -> LocationMessageHolder(
                    DataBindingUtil.inflate<CardItemBinding>(
                        inflater, ResourceIds2.cardItem, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                18 -> LocationMessageHolder(
                    DataBindingUtil.inflate<CardItemBinding2>(
                        inflater, ResourceIds2.cardItem2, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                19 -> AnimationHolder(
                    DataBindingUtil.inflate<AnimationBinding>(
                        inflater, ResourceIds2.animation, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                20 -> AnimationHolder(
                    DataBindingUtil.inflate<LottieEmptyBinding>(
                        inflater, ResourceIds2.lottieEmpty, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                21 -> CallLogGifHolder(
                    DataBindingUtil.inflate<GifItemBinding>(
                        inflater, ResourceIds2.gifItem, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                22 -> CallLogGifHolder(
                    DataBindingUtil.inflate<GifItemBinding2>(
                        inflater, ResourceIds2.gifItem2, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                23 -> CallLogGroupInviteHolder(
                    DataBindingUtil.inflate<AvatarItemBinding>(
                        inflater, ResourceIds2.avatarItem, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                24 -> CallLogGroupInviteHolder(
                    DataBindingUtil.inflate<AvatarRowBinding2>(
                        inflater, ResourceIds2.avatarRow2, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                25 -> CallLogScheduleHolder(
                    DataBindingUtil.inflate<CardLayoutBinding>(
                        inflater, ResourceIds2.cardLayout, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                26 -> CallLogScheduleHolder(
                    DataBindingUtil.inflate<CardContainerBinding>(
                        inflater, ResourceIds2.cardContainer, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                27 -> DoodleHolder(
                    DataBindingUtil.inflate<DoodleBinding>(
                        inflater, ResourceIds2.doodle, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                28 -> DoodleHolder(
                    DataBindingUtil.inflate<DoodleLayoutBinding>(
                        inflater, ResourceIds2.doodleLayout, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                29 -> ChatInputHolder(
                    DataBindingUtil.inflate<ItemBinding2>(
                        inflater, ResourceIds2.item2, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                30 -> ChatInputHolder(
                    DataBindingUtil.inflate<ChatInputBinding>(
                        inflater, ResourceIds2.chatInput, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                // Type 31 stands alone between the 29–30 and 32–33 pairs, with a holder class that
                // no other type uses.
                31 -> JTSensitivityMessageHolder(
                    DataBindingUtil.inflate<ChatDetailBaseBinding>(
                        inflater, ResourceIds2.chatDetailBase, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                32 -> CallStatusViewHolder(
                    DataBindingUtil.inflate<ChatReplyPanelBaseBinding>(
                        inflater, ResourceIds2.chatReplyPanelBase, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                33 -> CallStatusViewHolder(
                    DataBindingUtil.inflate<ItemCardBinding>(
                        inflater, ResourceIds2.itemCard, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                // Types 34 to 36 construct the base ChatMessageViewHolder directly rather than a
                // subclass, so that class must be concrete and must accept the same four arguments
                // as the subclasses built above.
                34 -> ChatMessageViewHolder(
                    DataBindingUtil.inflate<CardProfileBinding2>(
                        inflater, ResourceIds2.cardProfile2, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                // Type 35 differs from 34 only in the layout inflated; both end up as plain
                // ChatMessageViewHolder instances.
                35 -> ChatMessageViewHolder(
                    DataBindingUtil.inflate<ChatItemBindingBase>(
                        inflater, ResourceIds2.chatItemBase, parent, false
                    ).root, viewType, fragment, recyclerView
                )
                // Type 36 is the only branch with a block body, because it needs the typed binding
                // after inflation to adjust a view before the root is wrapped.
                36 -> {
                    // The binding is kept in a typed variable so that binding.icon can be reached;
                    // every other branch discards its binding right after taking root.
                    val binding = DataBindingUtil.inflate<ChatReplyPanelCompactBaseBinding>(
                        inflater, ResourceIds2.chatReplyPanelCompactBase, parent, false
                    )
                    // Outside night mode the icon's color is overridden; in night mode the color
                    // set by the layout stays unchanged.
                    if (!context.isNightMode) {
                        // The color is resolved once, when the holder is created, from the
                        // platform textColorSecondary attribute in the context's theme, and then
                        // assigned to the icon's iconColor.
                        binding.icon.iconColor = context.getColorFromAttr(android.R.attr.textColorSecondary)
                    }
                    // The root is wrapped just as in every other branch, so the tint set above is
                    // already in place when the holder is returned.
                    ChatMessageViewHolder(binding.root, viewType, fragment, recyclerView)
                }
                else -> TermsHintHolder(
                    DataBindingUtil.inflate<ViewDataBinding>(
                        inflater, ResourceIds2.linkedText, parent, false
                    ).root, viewType, fragment, recyclerView
                )
            }
        }
    }
}
