package app.calllog2

import app.mention.AtRange
import com.zenrimex.cyvabex.bean.AtInfo

/** The mentions of a text, as the "At" message carries them: who, under which name, and where. */
object AtDataConverter {
  @JvmStatic
  fun convert(ranges: List<*>): List<AtInfo.DataBean> =
    ranges.filterIsInstance<AtRange>().map {
      AtInfo.DataBean().setUid(it.uid).setName(it.name).setBeginIndex(it.start.toString())
    }
}
