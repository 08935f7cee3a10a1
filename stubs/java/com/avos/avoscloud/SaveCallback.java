package com.avos.avoscloud;

/** Stand-in for the sign-in cloud's save callback: null when the save worked. */
public abstract class SaveCallback {
	public abstract void done(AVException e);
}
