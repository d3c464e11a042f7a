// Stand-in for the Facebook SDK's LoginResult: what a successful stand-in login hands to FacebookCallback.onSuccess.
package com.facebook.login;

public class LoginResult {

	LoginResult() {
	}
}
