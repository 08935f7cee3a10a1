package com.avos.avoscloud;

/** Stand-in for the sign-in cloud's log-in callback: the user, or the error. */
public abstract class LogInCallback<T extends AVUser> {
	public abstract void done(T user, AVException e);
}
