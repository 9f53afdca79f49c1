package account

import app.profile.ProfileHelper
import app.util2.StoreChannel
import sticker.StickerItem

/** What the signed-in account may use. */
object AccountFeatures {

  /** Stickers of the VIP packs need an active VIP; every other sticker is free. */
  @JvmStatic
  fun isStickerAvailable(sticker: StickerItem): Boolean = "vip" != sticker.label || ProfileHelper.isVipActive()

  /** The kids edition runs under a parent's control. */
  @JvmStatic
  fun hasParentControl(): Boolean = StoreChannel.isKidsEdition()
}
