/*
 * Declares a count and a votedByMe flag for elements that act as buttons.
 */
package com.dorvania.app.views.yubl.model;

public interface Button {
  int count();

  boolean votedByMe();
}
