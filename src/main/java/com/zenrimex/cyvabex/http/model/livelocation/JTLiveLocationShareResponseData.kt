/*
 * Splits user IDs into failUserList and successUserList. toString prints both lists, failures
 * first.
 */
package com.zenrimex.cyvabex.http.model.livelocation

data class JTLiveLocationShareResponseData(
    val failUserList: List<String>,
    val successUserList: List<String>
){
    override fun toString(): String {
        return "JTLiveLocationShareResponseData(failUserList=$failUserList, successUserList=$successUserList)"
    }

}
