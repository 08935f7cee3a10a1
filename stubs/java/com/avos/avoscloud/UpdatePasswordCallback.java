package com.avos.avoscloud;

/** Stand-in for the sign-in cloud's password-change callback: null when the change worked. */
public abstract class UpdatePasswordCallback {
	public abstract void done(AVException e);
}
