/*
 * Sends a username and password to the login endpoint of the shared TenantApiClient, relying on
 * RetrofitWrapper.getResult to turn the response or any thrown exception into a Resource of
 * LoginResponse.
 */
package org.fennozo.android.data.repository

import org.fennozo.android.data.Resource
import org.fennozo.android.data.api.TenantApiClient
import org.fennozo.android.data.model.LoginData
import org.fennozo.android.data.model.LoginResponse
import org.fennozo.android.data.remote.RetrofitWrapper

import timber.log.Timber

class LoginRepository : RetrofitWrapper() {
    suspend fun makeLoginRequest(username: String, password: String) : Resource<LoginResponse> {
        return getResult{
            Timber.i("debug api base url... %s", TenantApiClient.baseUrl)
            TenantApiClient.retrofit.login(LoginData(username, password))
        }
    }
}
