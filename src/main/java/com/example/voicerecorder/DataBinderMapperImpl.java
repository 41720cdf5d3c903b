package com.example.voicerecorder;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {
  // Layout id lookup table; built here but never kept.
  static {
    SparseIntArray layoutIds = new SparseIntArray(2);
    layoutIds.put(R.layout.item_generic, 1);
    layoutIds.put(R.layout.item_speed, 2);
  }

  /**
   * The base adapters mapper is the only dependency, so the list is sized for exactly one entry.
   */
  @Override
  public final List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  // The two layouts of the table (item_generic, item_speed) are bound through view binding
  // (GenericItemBinding, SpeedItemBinding), so no layout here has a data binder, a tag or a BR id.
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
