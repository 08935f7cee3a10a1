/*
 * Keeps users only in static fields for the run, unlike the library, whose users live on its
 * server and whose background calls answer asynchronously; here each callback runs before its
 * method returns.
 */
package com.avos.avoscloud;

import java.util.HashMap;

/**
 * Stand-in for the sign-in cloud's user: users live in memory for the run. Sign-up checks the
 * name, password and e-mail and signs the new user in; log-in and password changes check the
 * password. Nothing here grants the full version: "isfull" is only what was stored.
 */
public class AVUser extends AVObject {
	static final HashMap<String, AVUser> users = new HashMap<String, AVUser>();
	static AVUser current;
	String password;

	public AVUser() {
		super("_User");
	}

	public static AVUser getCurrentUser() {
		return current;
	}

	public static void logOut() {
		current = null;
	}

	public void setUsername(String username) {
		put("username", username);
	}

	public String getUsername() {
		return (String) fields.get("username");
	}

	public void setEmail(String email) {
		put("email", email);
	}

	public String getEmail() {
		return (String) fields.get("email");
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void signUpInBackground(SignUpCallback callback) {
		String name = getUsername();
		if (name == null || name.equals("")) {
			callback.done(new AVException(200, "username missing"));
		} else if (password == null || password.equals("")) {
			callback.done(new AVException(201, "password missing"));
		} else if (users.containsKey(name)) {
			callback.done(new AVException(202, "username taken"));
		} else if (emailTaken(getEmail())) {
			callback.done(new AVException(203, "email taken"));
		} else {
			save();
			users.put(name, this);
			current = this;
			callback.done(null);
		}
	}

	static boolean emailTaken(String email) {
		if (email == null || email.equals(""))
			return false;
		for (AVUser user : users.values())
			if (email.equals(user.getEmail()))
				return true;
		return false;
	}

	public static void logInInBackground(String username, String password, LogInCallback<AVUser> callback) {
		AVUser user = users.get(username);
		if (user == null) {
			callback.done(null, new AVException(211, "no such user"));
		} else if (!user.password.equals(password)) {
			callback.done(null, new AVException(210, "wrong password"));
		} else {
			current = user;
			callback.done(user, null);
		}
	}

	public void updatePasswordInBackground(String oldPassword, String newPassword, UpdatePasswordCallback callback) {
		if (!password.equals(oldPassword)) {
			callback.done(new AVException(210, "wrong password"));
		} else {
			password = newPassword;
			callback.done(null);
		}
	}
}
