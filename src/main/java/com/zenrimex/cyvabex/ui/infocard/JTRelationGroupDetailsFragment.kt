/*
 * Builds the group card in code from a Person passed in the arguments. The group is looked up once
 * by the person's uid in the main Realm, and its name and members fill two text rows. Chat and
 * member-list buttons are added only when that lookup finds a group. They open their pages through
 * the parent fragment when it is a FragmentNavigator.
 */
package com.zenrimex.cyvabex.ui.infocard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import app.group2.ServerGroupQueries
import app.group2.memberDisplayName
import app.group2.toMemberList
import app.message.MainRealmHolder
import com.cyvabex.R
import com.zenrimex.cyvabex.base.FragmentNavigator
import com.zenrimex.cyvabex.im.ChatSupportFragment
import com.zenrimex.cyvabex.model.Person
import com.zenrimex.cyvabex.ui.group.JTGroupMemberListSupportFragment

/**
 * A group inside the relation card: its name and members, with its chat and its member list. A
 * group that is not stored shows the name it was opened with.
 */
class JTRelationGroupDetailsFragment : Fragment() {

    /**
     * Read on first use; the arguments must hold a Person under key_person, or the !! throws.
     */
    private val person: Person by lazy {
        BundleCompat.getParcelable(requireArguments(), "key_person", Person::class.java)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // The lookup runs once per view creation, so the texts below show the group as it was at
        // that moment.
        val group = ServerGroupQueries.findServerGroup(MainRealmHolder.obtainMainRealm(), person.uid)
        val name = TextView(context).apply { text = group?.name ?: person.displayName }
        val members = TextView(context).apply {
            // Joins display names with commas, so two members give "A, B"; with no group the row
            // is empty.
            text = group?.toMemberList()?.joinToString(", ") { it.memberDisplayName }.orEmpty()
        }
        val layout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(name)
            addView(members)
        }
        if (group != null) {
            layout.addView(Button(context).apply {
                setText(R.string.chat)
                setOnClickListener { navigator()?.start(ChatSupportFragment.newInstance(Person.fromServerGroup(group))) }
            })
            layout.addView(Button(context).apply {
                setText(R.string.group_members)
                setOnClickListener { navigator()?.start(JTGroupMemberListSupportFragment.newInstance(group.groupId)) }
            })
        }
        return layout
    }

    /**
     * Null when the parent is not a FragmentNavigator, and then the buttons do nothing.
     */
    private fun navigator(): FragmentNavigator? = parentFragment as? FragmentNavigator
}
