package com.bumptech.glide;

import manager.Lifecycle;
import manager.RequestManagerTreeNode;
import page.PageState;

import com.bumptech.glide.manager.OooOOO_2;

import android.content.Context;

import androidx.annotation.NonNull;

final class OooO00o implements OooOOO_2.OooO0O0_2 {
  @Override
  @NonNull
  public OooOOO0_2 ʻ(
      @NonNull OooO0OO_2 glide,
          @NonNull Lifecycle lifecycle,
          @NonNull RequestManagerTreeNode requestManagerTreeNode,
          @NonNull Context context) {
    // PageState must be assignable to OooOOO0_2; every call builds a fresh instance from all four
    // arguments.
    return new PageState(glide, lifecycle, requestManagerTreeNode, context);
  }
}
