/*
 * Declares filtering list data by a character sequence and replacing the source data.
 */
package com.dorvania.app.interfaces;

import java.util.List;

public interface IAnimatedListAdapter {

    List<?> populateFilteredList(CharSequence charSequence);

    void setOriginalData(List<?> data);
}
