/*
 * Navigation callbacks that forgot-password screens call to leave or branch the flow.
 */
package com.dorvania.app.feature.forgotpassword;

public interface ForgotPasswordFlow {
  void showPickAreaCode();
  void showSignUp();
  void endFlow();
}
