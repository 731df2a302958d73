/*
 * Declares one no-argument callback, setCustomLayout, that returns nothing.
 */
package com.dorvania.app.views.yubl.model;

public interface CustomElementLayout {
   void setCustomLayout();
}
