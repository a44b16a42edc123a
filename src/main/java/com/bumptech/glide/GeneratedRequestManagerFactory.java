/*
 * RequestManagerRetriever calls build whenever it needs a request manager for a lifecycle, and the
 * factory answers with a PageState built from the Glide instance, that lifecycle, its tree node
 * and the context.
 */
package com.bumptech.glide;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import imageloader.PageState;

import com.bumptech.glide.manager.RequestManagerRetriever;

import android.content.Context;

import androidx.annotation.NonNull;

final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
  @Override
  @NonNull
  public RequestManager build(
      @NonNull Glide glide,
          @NonNull Lifecycle lifecycle,
          @NonNull RequestManagerTreeNode requestManagerTreeNode,
          @NonNull Context context) {
    // PageState must be assignable to RequestManager; every call builds a fresh instance from all four
    // arguments.
    return new PageState(glide, lifecycle, requestManagerTreeNode, context);
  }
}
