/*
 * Answers data binding's lookups for this module: it binds no layouts, names only BR id 0, and
 * hands on to the base adapters' mapper as its one dependency.
 */
package org.cyvabex.kotlin.stdlib;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Mapper of the org.cyvabex.kotlin.stdlib module. The module has no bound layouts, so every
 * layout lookup returns null or 0 and the other mappers answer.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  public static class BrStrings {
    /**
     * Holds just id 0 as "_all", so convertBrIdToString gives null for any other id.
     */
    public static final SparseArray<String> brIdNames = new SparseArray<String>(1);

    static {
      brIdNames.put(0, "_all");
    }
  }

  /**
   * Whether one root view or several are passed, no layout id yields a binding here.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  /**
   * A result of 0 means no layout of this module carries the tag.
   */
  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  @Override
  public String convertBrIdToString(int id) {
    return BrStrings.brIdNames.get(id);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Data binding also asks each mapper returned here, so the base adapters module's bindings
    // still resolve.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}
