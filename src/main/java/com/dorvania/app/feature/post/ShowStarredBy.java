package com.dorvania.app.feature.post;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

/**
 * Whether the starred by list should be shown.
 *
 */
@Documented
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface ShowStarredBy {
}
