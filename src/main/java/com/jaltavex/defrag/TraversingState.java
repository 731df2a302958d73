package com.jaltavex.defrag;

/**
 * States passed to ViewStackListener. IDLE is the only state with no traversal in progress.
 */
public enum TraversingState {
    /** Nothing happening */
    IDLE,
    /** We are pushing a new screen */
    PUSHING,
    /** We are popping a screen */
    POPPING,
    /** We are replacing screens */
    REPLACING,
}
