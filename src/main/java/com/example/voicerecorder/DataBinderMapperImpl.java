package com.example.voicerecorder;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends androidx.databinding.DataBinderMapper {
  // Layout id lookup table; built here but never kept.
  static {
    SparseIntArray layoutIds = new SparseIntArray(2);
    layoutIds.put(2131558477, 1);
    layoutIds.put(2131558738, 2);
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
}
