package com.dorvania.app.feature.interactions.ui;

import com.dorvania.app.feature.relations.ui.RelationsNavigation;

/**
 * Responsible for navigation for the interactions screen.
 */
public interface InteractionsNavigation extends RelationsNavigation {

    /**
     * End navigation.
     */
    void endNavigation();

}
