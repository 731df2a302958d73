/*
 * Callback for when the application is asked to force an upgrade.
 */
package com.dorvania.model;

public interface ApplicationForceUpgradeListener
{
	void onApplicationForceUpgradeRequested();
}
