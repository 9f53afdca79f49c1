/*
 * Acts as a data binding mapper with no bindings of its own: it answers lookups from its own
 * tables and defers real work to the mappers listed in collectDependencies. getLayoutId reads the
 * empty LayoutIds map, so it returns 0 for every tag. Both getDataBinder variants only check the
 * root tag and then return null. convertBrIdToString maps property ids 0 to 28 to names, and
 * returns null for any other id.
 */
package com.cyvabex.family.android;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Nothing is put here, so get() returns its default of 0 for any id. The tag checks in both
   * getDataBinder methods are therefore skipped.
   */
  public static final SparseIntArray layoutKeys = new SparseIntArray(0);

  public static class BrStrings {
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
    public static final HashMap<String, Integer> layoutIdMap = new HashMap<String, Integer>(0);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A missing key yields 0, which the "> 0" test treats as "not one of this mapper's layouts".
    int localizedLayoutId = layoutKeys.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = LayoutIds.layoutIdMap.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int id) {
    String tmpVal = BrStrings.brIdNames.get(id);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    // The same dependency list is repeated by the jusfamily mapper, which in turn lists its own
    // dependencies.
    result.add(new com.cyvabex.jusfamily.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] view,
      int layoutId) {
    // A null or empty array returns null before views[0] is read, so that read cannot go out of
    // bounds.
    if(view == null || view.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutKeys.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = view[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
