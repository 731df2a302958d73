/*
 * Checked marker exception declaring no constructors, fields or methods.
 */
package com.dorvania.model.exception;

public class ForceUpgradeException extends Exception {
}
