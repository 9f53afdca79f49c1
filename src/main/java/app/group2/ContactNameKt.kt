package app.group2

import app.friend2.FriendNames
import com.zenrimex.cyvabex.profile.JTProfileManager

/**
 * 获取联系人的显示名称
 *
 * 优先级：
 * 1. 如果是自己，返回用户昵称
 * 2. 如果有群成员(member)，返回成员显示名
 * 3. 如果有群好友(friend)，返回解析后的好友名称
 * 4. 如果有群组(group)，返回群组名称
 * 5. 最后返回 GroupRelation 的 name 字段
 */
fun GroupRelation.getContactName(): String {
    val member = serverMember
    val friend = serverFriend
    val group = serverGroup

    // Branches are tried in order, so the self check wins over any member, friend or group record.
    val name: String = when {
        isSelfContact() -> {
            // 优先级1：自己的名称
            JTProfileManager.getInstance().nickName
        }
        // A deleted record still counts while active; only deleted and inactive records fall
        // through to the next source.
        member != null && (!member.isManaged || member.isValid) -> {
            // 优先级2：群成员显示名
            member.memberDisplayName
        }
        friend != null && (!friend.isManaged || friend.isValid) -> {
            // 优先级3：好友名称
            FriendNames.resolveName(friend)
        }
        group != null && (!group.isManaged || group.isValid) -> {
            // 优先级4：群组名称
            group.name ?: this.name ?: ""
        }
        else -> {
            // 优先级5：使用 GroupRelation 的 name 字段
            this.name ?: ""
        }
    }

    return name
}

/**
 * 判断是否是当前用户自己
 */
fun GroupRelation.isSelfContact(): Boolean {
    return uid == JTProfileManager.getInstance().userId
}

/** The same name, called with the relation as an argument (the moment detail's form). */
@JvmName("getContactNameOf")
fun getContactName(relation: GroupRelation): String = relation.getContactName()

@JvmName("isSelfContactOf")
fun isSelfContact(relation: GroupRelation): Boolean = relation.isSelfContact()
