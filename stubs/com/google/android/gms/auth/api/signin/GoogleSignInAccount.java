// Stand-in for Google Sign-In (sign-in is not rebuilt here): the signed-in player.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount
{
    GoogleSignInAccount() {}
}
