/*
 * Empty response type that declares no fields or methods.
 */
package com.dorvania.model.internal.network.request;

public class SMSVerificationCodeResponse {
}
