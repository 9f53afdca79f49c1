package emoji

import app.gif.GifData
import sticker.StickerItem

/** Told what the user picked on the chat's sticker and GIF pages. */
interface EmojiPickListener {
  fun onStickerSelected(sticker: StickerItem)

  fun onGifSelected(gifData: GifData)
}
