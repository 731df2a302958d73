/*
 * Reports whether the device has a connected network and turns an HTTP error status and message
 * into a matching model exception. The exception is returned, not thrown, so the caller decides
 * how to raise or report it. A 401 reads the global Model.account() state, so the same response
 * can map to different exceptions depending on the login state.
 */
package com.dorvania.model.toolbox;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dorvania.model.Model;
import com.dorvania.model.exception.AccountBlockedException;
import com.dorvania.model.exception.AutoLogoutException;
import com.dorvania.model.exception.ForceUpgradeException;
import com.dorvania.model.exception.GatewayTimeoutException;
import com.dorvania.model.exception.InternalServerException;
import com.dorvania.model.exception.ServerException;
import com.dorvania.model.exception.UserBlockedException;
import com.dorvania.model.exception.UserNotFoundException;

import java.util.Map;

public class NetworkUtils {

    public static boolean isOnline(@NonNull Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // A null NetworkInfo means there is no active network, which counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }

    @NonNull
    public static Exception getExceptionFromNetworkResponseCode(int code, @NonNull String message) {
        // Delegates with null headers, so a 504 built through this overload carries no headers.
        return getExceptionFromNetworkResponseCode(code, message, null);
    }

    @NonNull
    public static Exception getExceptionFromNetworkResponseCode(int code, @NonNull String message, @Nullable Map<String, String> headers) {
        Exception exception;

        switch (code) {
            case 401: {

                // An unauthorized reply becomes an auto-logout only while a logged-in, validated
                // account exists. Otherwise it stays a plain ServerException carrying 401.
                if (Model.account().isLoggedIn() && Model.account().isAccountValidated()) {
                    exception = new AutoLogoutException();
                }
                else {
                    exception = new ServerException(message, code);
                }

                break;
            }
            case 404: {
                // The message must match exactly, including case. Any other 404 text falls through
                // to a generic ServerException.
                if ("User blocked".equals(message)) {
                    exception = new UserBlockedException(message);
                }
                else if ("User not found".equals(message)) {
                    exception = new UserNotFoundException(message);
                }
                else {
                    // Default case
                    exception = new ServerException(message, code);
                }

                break;
            }
            case 423: {
                exception = new ForceUpgradeException();
                break;
            }
            case 403: {
                exception = new AccountBlockedException();
                break;
            }
            case 500:
                exception = new InternalServerException(message);
                break;
            case 504:
                // Only this case passes the headers on; every other mapping ignores them.
                exception = new GatewayTimeoutException(message, headers);
                break;
            default: {
                exception = new ServerException(message, code);
                break;
            }
        }

        return exception;
    }

}
