/*
 * Distinct integer request codes that let onActivityResult tell launched activities apart.
 */
package com.dorvania.app.common;

public interface ActivityRequestCodes {
    int ACTIVITY_REQUEST_CODE_LOCATION = 10000;
    int ACTIVITY_REQUEST_COUNTRY_CODE = 10001;
}
