/*
 * bind builds a SearchFragment_ViewBinding, which fills the fragment's views at once and is
 * returned as the Unbinder that clears them.
 */
package com.dorvania.app.home.search;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SearchFragment_ViewBinder implements ViewBinder<SearchFragment> {
  @Override
  public Unbinder bind(Finder finder, SearchFragment target, Object source) {
    return new SearchFragment_ViewBinding<>(target, finder, source);
  }
}
