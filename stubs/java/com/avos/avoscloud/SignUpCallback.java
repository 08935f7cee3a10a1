package com.avos.avoscloud;

/** Stand-in for the sign-in cloud's sign-up callback: null when the sign-up worked. */
public abstract class SignUpCallback {
	public abstract void done(AVException e);
}
