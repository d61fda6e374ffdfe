// Stand-in for the Facebook SDK: the result of a login.
package com.facebook.login;

public class LoginResult {
}
