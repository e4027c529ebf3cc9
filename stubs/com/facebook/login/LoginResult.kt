// Stand-in for Facebook's login result: the access token of the completed login.
package com.facebook.login

import com.facebook.AccessToken

class LoginResult(val accessToken: AccessToken)
