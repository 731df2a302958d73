/*
 * Navigation for the shares screen: the relations navigation plus a call that ends it.
 */
package com.dorvania.app.feature.shares.ui;

import com.dorvania.app.feature.relations.ui.RelationsNavigation;

public interface SharesNavigation extends RelationsNavigation
{
    void endNavigation();
}
