/*
 * Declares the per-activity Dagger graph for the forgot-password screens, built on
 * ApplicationComponent plus the activity and forgot-password modules. Extending both views'
 * Injector interfaces gives it their inject methods.
 */
package com.dorvania.app.feature.forgotpassword;

import com.dorvania.app.ActivityModule;
import com.dorvania.app.ApplicationComponent;
import com.dorvania.app.dagger.PerActivity;
import com.dorvania.app.feature.forgotpassword.ui.ForgotPasswordView;
import com.dorvania.app.feature.forgotpassword.ui.VerifyAccountView;

import dagger.Component;

@PerActivity
@Component(
    dependencies = { ApplicationComponent.class },
    modules = { ActivityModule.class, ForgotPasswordModule.class }
)
public interface ForgotPasswordComponent extends
    ForgotPasswordView.Injector,
    VerifyAccountView.Injector
{

}
