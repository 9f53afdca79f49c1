package details

import com.zenrimex.cyvabex.ui.infocard.JTRelationDetailsSupportFragment

/**
 * The relation card for a group (a reserved dash id): the same host, which shows the group's
 * details in its container.
 */
class GroupRelationDetailsSupportFragment : JTRelationDetailsSupportFragment() {

  override fun getClassName(): String {
    return "GroupRelationDetailsSupportFragment"
  }
}
