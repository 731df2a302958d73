/*
 * Runtime-retained qualifier annotation that lets injection tell apart bindings of the same type.
 */
package com.dorvania.app.feature.post;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Qualifier;

@Documented
@Qualifier
@Retention(RetentionPolicy.RUNTIME)
public @interface Channel {}
