/*
 * Maps this module's layouts, in both directions, to data binding classes. getLayoutId turns a
 * root view's tag string, such as "layout/tab_family_empty_0", into an R.layout id. getDataBinder
 * turns an R.layout id into a small local constant through INTERNAL_LAYOUT_ID_LOOKUP, then checks
 * the view's tag to choose and build the binding class. convertBrIdToString names bindable
 * properties by index, and collectDependencies lists the other mappers for layouts this one does
 * not know. All the tables are static and are filled once in static initializers, so they are
 * complete before any method reads them.
 */
package com.cyvabex.jusfamily;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.binding3.AppBarAvatarBindingImpl;
import app.binding3.AvatarGroupBindingImpl;
import app.binding3.AvatarItemBinding;
import app.binding3.CardLayoutBinding;
import com.cyvabex.jusfamily.databinding.FragmentSupportFamilyJushoppingGuideBinding;
import com.cyvabex.jusfamily.databinding.FragmentSupportFamilySetFamilyNameBinding;
import app.binding3.FragmentSupportFamilyTabListW600dpBinding;
import app.binding3.FragmentSupportFamilyTabLivelocationBinding;
import app.binding3.FragmentSupportFamilyTabMomentsBinding;
import app.binding3.ListToolbarBindingImpl;
import app.binding3.ProfileCardBinding;
import com.cyvabex.jusfamily.databinding.FragmentSupportFamilySignupCreateOrJoinGuideBinding;
import com.cyvabex.jusfamily.databinding.FragmentSupportFamilyJoinFamilyBinding;
import com.cyvabex.jusfamily.databinding.FragmentSupportFamilyAddOthersBinding;
import app.binding3.TextsImageBindingImpl;
import com.cyvabex.jusfamily.databinding.FragmentSupportFamilyShowFamilyIdBinding;
import com.cyvabex.jusfamily.databinding.FragmentSupportFamilyAddKidsGuideBinding;
import com.cyvabex.jusfamily.databinding.FragmentSupportFamilyAddOthersGuideBinding;
import app.binding3.VectorTextBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * The constants run from 1 to 17 with no gaps. Zero is kept free because SparseIntArray.get
   * returns 0 for a missing key, and getDataBinder's "> 0" test relies on that. A new layout needs
   * a new positive constant, an entry in the lookup table and a switch case.
   */
  private static final int LAYOUT_FRAGMENTSUPPORTFAMILYADDKIDSGUIDE = 1;

  private static final int LAYOUT_FRAGMENTSUPPORTFAMILYADDOTHERS = 2;

  private static final int LAYOUT_FRAGMENTSUPPORTFAMILYADDOTHERSGUIDE = 3;

  private static final int LAYOUT_FRAGMENTSUPPORTFAMILYJOINFAMILY = 4;

  private static final int LAYOUT_FRAGMENTSUPPORTFAMILYJUSHOPPINGGUIDE = 5;

  private static final int LAYOUT_FRAGMENTSUPPORTFAMILYSETFAMILYNAME = 6;

  private static final int LAYOUT_FRAGMENTSUPPORTFAMILYSHOWFAMILYID = 7;

  private static final int LAYOUT_FRAGMENTSUPPORTFAMILYSIGNUPCREATEORJOINGUIDE = 8;

  private static final int LAYOUT_FRAGMENTSUPPORTFAMILYTABCHATS = 9;

  private static final int LAYOUT_FRAGMENTSUPPORTFAMILYTABLIST = 10;

  private static final int LAYOUT_FRAGMENTSUPPORTFAMILYTABLIVELOCATION = 11;

  private static final int LAYOUT_FRAGMENTSUPPORTFAMILYTABMOMENTS = 12;

  private static final int LAYOUT_ROWITEMFAMILYTABLIST = 13;

  private static final int LAYOUT_ROWITEMFAMILYTABLISTSENSITIVEGROUP = 14;

  private static final int LAYOUT_TABFAMILYADDMEMBERS = 15;

  private static final int LAYOUT_TABFAMILYCHATSNEWFRIENDSHEADER = 16;

  private static final int LAYOUT_TABFAMILYEMPTY = 17;

  // Maps layout resource ids to the local layout constants used in getDataBinder.
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(17);

  static {
    // There are 17 entries, one per constant, which matches the table's capacity of 17. A layout
    // id missing from this block makes getDataBinder return null instead of building a binding.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyvabex.jusfamily.R.layout.fragment_support_family_add_kids_guide, LAYOUT_FRAGMENTSUPPORTFAMILYADDKIDSGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyvabex.jusfamily.R.layout.fragment_support_family_add_others, LAYOUT_FRAGMENTSUPPORTFAMILYADDOTHERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyvabex.jusfamily.R.layout.fragment_support_family_add_others_guide, LAYOUT_FRAGMENTSUPPORTFAMILYADDOTHERSGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyvabex.jusfamily.R.layout.fragment_support_family_join_family, LAYOUT_FRAGMENTSUPPORTFAMILYJOINFAMILY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyvabex.jusfamily.R.layout.fragment_support_family_jushopping_guide, LAYOUT_FRAGMENTSUPPORTFAMILYJUSHOPPINGGUIDE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyvabex.jusfamily.R.layout.fragment_support_family_set_family_name, LAYOUT_FRAGMENTSUPPORTFAMILYSETFAMILYNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyvabex.jusfamily.R.layout.fragment_support_family_show_family_id, LAYOUT_FRAGMENTSUPPORTFAMILYSHOWFAMILYID);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyvabex.jusfamily.R.layout.fragment_support_family_signup_create_or_join_guide, LAYOUT_FRAGMENTSUPPORTFAMILYSIGNUPCREATEORJOINGUIDE);
    // Only one entry is needed here even though two tag strings exist for this layout. Both folder
    // variants share one resource id, and getDataBinder tells them apart by tag.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyvabex.jusfamily.R.layout.fragment_support_family_tab_chats, LAYOUT_FRAGMENTSUPPORTFAMILYTABCHATS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyvabex.jusfamily.R.layout.fragment_support_family_tab_list, LAYOUT_FRAGMENTSUPPORTFAMILYTABLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyvabex.jusfamily.R.layout.fragment_support_family_tab_livelocation, LAYOUT_FRAGMENTSUPPORTFAMILYTABLIVELOCATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyvabex.jusfamily.R.layout.fragment_support_family_tab_moments, LAYOUT_FRAGMENTSUPPORTFAMILYTABMOMENTS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyvabex.jusfamily.R.layout.row_item_family_tab_list, LAYOUT_ROWITEMFAMILYTABLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyvabex.jusfamily.R.layout.row_item_family_tab_list_sensitive_group, LAYOUT_ROWITEMFAMILYTABLISTSENSITIVEGROUP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyvabex.jusfamily.R.layout.tab_family_add_members, LAYOUT_TABFAMILYADDMEMBERS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyvabex.jusfamily.R.layout.tab_family_chats_new_friends_header, LAYOUT_TABFAMILYCHATSNEWFRIENDSHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.cyvabex.jusfamily.R.layout.tab_family_empty, LAYOUT_TABFAMILYEMPTY);
  }

  public static class BrStrings {
    /**
     * The index is the property id and the value is its name. Index 0 is "_all", and there are 29
     * entries in total, 0 to 28. This table is identical to the one in the family.android mapper,
     * so an id resolves to the same name through either mapper.
     */
    public static final SparseArray<String> brIdNames = new SparseArray<String>(29);

    static {
      brIdNames.put(0, "_all");
      brIdNames.put(1, "avatar");
      brIdNames.put(2, "displayName");
      brIdNames.put(3, "empty");
      brIdNames.put(4, "emptyType");
      brIdNames.put(5, "familyId");
      brIdNames.put(6, "hintName");
      brIdNames.put(7, "invitePhone");
      brIdNames.put(8, "inviterName");
      brIdNames.put(9, "isLoading");
      brIdNames.put(10, "isNotRegister");
      brIdNames.put(11, "isSecondaryPage");
      brIdNames.put(12, "nickName");
      brIdNames.put(13, "person");
      brIdNames.put(14, "personInvite");
      brIdNames.put(15, "phone");
      brIdNames.put(16, "serverGroup");
      brIdNames.put(17, "showNewAppearanceDot");
      brIdNames.put(18, "showNewVersion");
      brIdNames.put(19, "showNewVersionDot");
      brIdNames.put(20, "skipVerifyPhone");
      brIdNames.put(21, "state");
      brIdNames.put(22, "subTitleText");
      brIdNames.put(23, "titleText");
      brIdNames.put(24, "uid");
      brIdNames.put(25, "userCenter");
      brIdNames.put(26, "vipObj");
      brIdNames.put(27, "vipPurchase");
      brIdNames.put(28, "vipType");
    }
  }

  public static class LayoutIds {
    /**
     * There are 19 keys for 17 layouts. tab_chats and tab_list each have a default "layout/" key
     * and a "layout-w600dp/" key. Each key is the folder, a slash, the layout name and "_0", which
     * is exactly the string that the switch in getDataBinder compares against.
     */
    public static final HashMap<String, Integer> layoutIdMap = new HashMap<String, Integer>(19);

    static {
      layoutIdMap.put("layout/fragment_support_family_add_kids_guide_0", com.cyvabex.jusfamily.R.layout.fragment_support_family_add_kids_guide);
      layoutIdMap.put("layout/fragment_support_family_add_others_0", com.cyvabex.jusfamily.R.layout.fragment_support_family_add_others);
      layoutIdMap.put("layout/fragment_support_family_add_others_guide_0", com.cyvabex.jusfamily.R.layout.fragment_support_family_add_others_guide);
      layoutIdMap.put("layout/fragment_support_family_join_family_0", com.cyvabex.jusfamily.R.layout.fragment_support_family_join_family);
      layoutIdMap.put("layout/fragment_support_family_jushopping_guide_0", com.cyvabex.jusfamily.R.layout.fragment_support_family_jushopping_guide);
      layoutIdMap.put("layout/fragment_support_family_set_family_name_0", com.cyvabex.jusfamily.R.layout.fragment_support_family_set_family_name);
      layoutIdMap.put("layout/fragment_support_family_show_family_id_0", com.cyvabex.jusfamily.R.layout.fragment_support_family_show_family_id);
      layoutIdMap.put("layout/fragment_support_family_signup_create_or_join_guide_0", com.cyvabex.jusfamily.R.layout.fragment_support_family_signup_create_or_join_guide);
      layoutIdMap.put("layout/fragment_support_family_tab_chats_0", com.cyvabex.jusfamily.R.layout.fragment_support_family_tab_chats);
      // This key and the default key on the line above resolve to the same R.layout id.
      // getLayoutId therefore cannot tell the two variants apart; only the tag check in
      // getDataBinder does.
      layoutIdMap.put("layout-w600dp/fragment_support_family_tab_chats_0", com.cyvabex.jusfamily.R.layout.fragment_support_family_tab_chats);
      layoutIdMap.put("layout-w600dp/fragment_support_family_tab_list_0", com.cyvabex.jusfamily.R.layout.fragment_support_family_tab_list);
      layoutIdMap.put("layout/fragment_support_family_tab_list_0", com.cyvabex.jusfamily.R.layout.fragment_support_family_tab_list);
      layoutIdMap.put("layout/fragment_support_family_tab_livelocation_0", com.cyvabex.jusfamily.R.layout.fragment_support_family_tab_livelocation);
      layoutIdMap.put("layout/fragment_support_family_tab_moments_0", com.cyvabex.jusfamily.R.layout.fragment_support_family_tab_moments);
      layoutIdMap.put("layout/row_item_family_tab_list_0", com.cyvabex.jusfamily.R.layout.row_item_family_tab_list);
      layoutIdMap.put("layout/row_item_family_tab_list_sensitive_group_0", com.cyvabex.jusfamily.R.layout.row_item_family_tab_list_sensitive_group);
      layoutIdMap.put("layout/tab_family_add_members_0", com.cyvabex.jusfamily.R.layout.tab_family_add_members);
      layoutIdMap.put("layout/tab_family_chats_new_friends_header_0", com.cyvabex.jusfamily.R.layout.tab_family_chats_new_friends_header);
      layoutIdMap.put("layout/tab_family_empty_0", com.cyvabex.jusfamily.R.layout.tab_family_empty);
    }
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An id from another module is absent, so localizedLayoutId is 0 and the method falls through
    // to return null. For example, R.layout.tab_family_empty gives 17, while an unlisted id gives
    // 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only once the layout is known to be this module's, so view must be
      // non-null on that path. A known layout whose root has no tag fails here with a
      // RuntimeException, before any case is tried.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case compares a String literal to the tag with equals, so a tag that is not a String
      // with exactly that text falls through to that case's IllegalArgumentException. The message
      // includes the received tag.
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTSUPPORTFAMILYADDKIDSGUIDE: {
          if ("layout/fragment_support_family_add_kids_guide_0".equals(tag)) {
            return new FragmentSupportFamilyAddKidsGuideBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_support_family_add_kids_guide is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUPPORTFAMILYADDOTHERS: {
          if ("layout/fragment_support_family_add_others_0".equals(tag)) {
            return new FragmentSupportFamilyAddOthersBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_support_family_add_others is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUPPORTFAMILYADDOTHERSGUIDE: {
          if ("layout/fragment_support_family_add_others_guide_0".equals(tag)) {
            return new FragmentSupportFamilyAddOthersGuideBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_support_family_add_others_guide is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUPPORTFAMILYJOINFAMILY: {
          if ("layout/fragment_support_family_join_family_0".equals(tag)) {
            return new FragmentSupportFamilyJoinFamilyBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_support_family_join_family is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUPPORTFAMILYJUSHOPPINGGUIDE: {
          if ("layout/fragment_support_family_jushopping_guide_0".equals(tag)) {
            return new FragmentSupportFamilyJushoppingGuideBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_support_family_jushopping_guide is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUPPORTFAMILYSETFAMILYNAME: {
          if ("layout/fragment_support_family_set_family_name_0".equals(tag)) {
            return new FragmentSupportFamilySetFamilyNameBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_support_family_set_family_name is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUPPORTFAMILYSHOWFAMILYID: {
          if ("layout/fragment_support_family_show_family_id_0".equals(tag)) {
            return new FragmentSupportFamilyShowFamilyIdBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_support_family_show_family_id is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUPPORTFAMILYSIGNUPCREATEORJOINGUIDE: {
          if ("layout/fragment_support_family_signup_create_or_join_guide_0".equals(tag)) {
            return new FragmentSupportFamilySignupCreateOrJoinGuideBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_support_family_signup_create_or_join_guide is invalid. Received: " + tag);
        }
        // This layout has two tag variants, and each one builds a different class. The default
        // folder builds AppBarAvatarBindingImpl and the w600dp folder builds
        // ListToolbarBindingImpl. Any other tag throws.
        case  LAYOUT_FRAGMENTSUPPORTFAMILYTABCHATS: {
          if ("layout/fragment_support_family_tab_chats_0".equals(tag)) {
            return new AppBarAvatarBindingImpl(component, view);
          }
          if ("layout-w600dp/fragment_support_family_tab_chats_0".equals(tag)) {
            return new ListToolbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_support_family_tab_chats is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUPPORTFAMILYTABLIST: {
          // The w600dp tag is tested before the default one. The two strings differ, so at most
          // one test can match and swapping them would not change the result.
          if ("layout-w600dp/fragment_support_family_tab_list_0".equals(tag)) {
            return new FragmentSupportFamilyTabListW600dpBinding(component, view);
          }
          if ("layout/fragment_support_family_tab_list_0".equals(tag)) {
            return new AvatarGroupBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_support_family_tab_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUPPORTFAMILYTABLIVELOCATION: {
          if ("layout/fragment_support_family_tab_livelocation_0".equals(tag)) {
            return new FragmentSupportFamilyTabLivelocationBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_support_family_tab_livelocation is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSUPPORTFAMILYTABMOMENTS: {
          if ("layout/fragment_support_family_tab_moments_0".equals(tag)) {
            return new FragmentSupportFamilyTabMomentsBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_support_family_tab_moments is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWITEMFAMILYTABLIST: {
          if ("layout/row_item_family_tab_list_0".equals(tag)) {
            return new ProfileCardBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for row_item_family_tab_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ROWITEMFAMILYTABLISTSENSITIVEGROUP: {
          if ("layout/row_item_family_tab_list_sensitive_group_0".equals(tag)) {
            return new AvatarItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for row_item_family_tab_list_sensitive_group is invalid. Received: " + tag);
        }
        case  LAYOUT_TABFAMILYADDMEMBERS: {
          if ("layout/tab_family_add_members_0".equals(tag)) {
            return new VectorTextBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for tab_family_add_members is invalid. Received: " + tag);
        }
        case  LAYOUT_TABFAMILYCHATSNEWFRIENDSHEADER: {
          if ("layout/tab_family_chats_new_friends_header_0".equals(tag)) {
            return new CardLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for tab_family_chats_new_friends_header is invalid. Received: " + tag);
        }
        case  LAYOUT_TABFAMILYEMPTY: {
          if ("layout/tab_family_empty_0".equals(tag)) {
            return new TextsImageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for tab_family_empty is invalid. Received: " + tag);
        }
      }
    }
    // With the lookup table as filled here, every nonzero value has a case, and each case either
    // returns or throws. So this line is reached only for layout ids the table does not contain.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag and an unknown tag both give 0. The caller therefore cannot tell a missing tag
    // from a tag that belongs to another module.
    if (tag == null) {
      return 0;
    }
    // The conditional unboxes a present value and turns null into 0 instead of failing with a
    // NullPointerException. For example, "layout-w600dp/fragment_support_family_tab_list_0" gives
    // R.layout.fragment_support_family_tab_list.
    Integer tmpVal = LayoutIds.layoutIdMap.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    // SparseArray.get returns null for an id that is not in the table, such as 29 or -1, and that
    // null is passed straight back.
    String tmpVal = BrStrings.brIdNames.get(id);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Three mappers are returned: the baseAdapters mapper, the com.cyvabex mapper and the kotlin
    // stdlib mapper. A new list is built on every call, so callers do not share one instance.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.cyvabex.DataBinderMapperImpl());
    result.add(new org.cyvabex.kotlin.stdlib.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // The array is checked before views[0] is read, so an empty array cannot cause an
    // out-of-bounds read.
    if (views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only the first view's tag is checked, and only for layouts in the lookup table. Even for a
    // known layout this method builds no binding: after the tag check it returns null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
