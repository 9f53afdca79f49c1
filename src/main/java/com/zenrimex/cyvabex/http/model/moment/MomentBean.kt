/*
 * Describes one moment with its creator, text, type, files, likes, link and comments. Most nested
 * parts are nullable, so readers must handle missing ones.
 */
package com.zenrimex.cyvabex.http.model.moment

import androidx.annotation.Keep

@Keep
data class MomentBean(
    val momentUuid: String?,
    val momentId: String, // 时刻动态ID
    val createTime: Long,
    val updateTime: Long,
    val creator: MomentPersonBean?, // 时刻动态创建者
    val description: String?, // 时刻动态描述
    val showStatus: Int, // 状态
    val momentType: String, //时刻动态类型
    val fileList: List<MomentFileBean>?, // 时刻动态文件列表
    val likeList: List<MomentLikeBean>?,// 时刻动态喜欢列表
    val link: MomentLinkBean?, //时刻动态link
    val comment: MomentGetCommentData?, //时刻动态评论
) {
    /**
     * Starts as null and is declared outside the constructor, so equals, hashCode, toString and
     * copy ignore it.
     */
    var jtMomentId: Long? = null
}
