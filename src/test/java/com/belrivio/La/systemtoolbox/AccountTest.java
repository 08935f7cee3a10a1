/*
 * Drives the account screen under Robolectric by tapping its buttons, filling the dialog each one
 * opens and checking the latest toast and the shown fields. Each test logs out first and takes a
 * new user name from a static counter, so registrations from earlier tests never clash with the
 * current one. The steps cover registering, logging in and out, changing password and email, a
 * refused activation, and the code-running screen that needs a signed-in user.
 */
package com.belrivio.La.systemtoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import app.account.AccountActivity;
import com.avos.avoscloud.AVUser;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Static so the count survives JUnit's new instance per test, giving user1, user2 and so on.
	 */
	static int users;
	String name;

	@Before
	public void signedOut() {
		AVUser.logOut();
		name = "user" + (++users);
	}

	static Activity account() {
		// setup runs the activity through create, start and resume, so its views are ready to
		// click.
		return Robolectric.buildActivity(AccountActivity.class).setup().get();
	}

	/** Taps the account button, fills the dialog's fields in order and confirms. */
	static void fill(Activity screen, int button, int[] fields, String... texts) {
		screen.findViewById(button).performClick();
		// The latest dialog is the one the button click just opened.
		Dialog dialog = ShadowAlertDialog.getLatestDialog();
		// fields and texts are paired by index, so both must be given in the dialog's field order.
		for (int i = 0; i < fields.length; i++)
			((TextView) dialog.findViewById(fields[i])).setText(texts[i]);
		Phone.press(DialogInterface.BUTTON_POSITIVE);
	}

	static void register(Activity screen, String name, String mail, String password, String again) {
		fill(screen, R.id.aButton2, new int[] {R.id.regEditText1, R.id.regEditText2, R.id.regEditText3, R.id.regEditText4},
				name, mail, password, again);
	}

	static void logIn(Activity screen, String name, String password) {
		fill(screen, R.id.aButton1, new int[] {R.id.logdiaEditText1, R.id.logdiaEditText2}, name, password);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void registerLogInAndLogOut() throws Exception {
		Activity screen = account();
		// A signed-out screen shows this text in its first field.
		assertEquals("未登录", text(screen, R.id.aTextView1));
		// The last two values differ, so the screen must reject the registration before it is
		// sent.
		register(screen, name, name + "@mail.example", "secret", "secret2");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		register(account(), name, name + "@mail.example", "secret", "secret");
		assertEquals("注册成功 请登录", ShadowToast.getTextOfLatestToast());
		// Same name with a different mail: the name alone decides the clash.
		register(account(), name, "other@mail.example", "secret", "secret");
		assertEquals("用户名已经被注册", ShadowToast.getTextOfLatestToast());

		logIn(account(), name, "wrong");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		screen = account();
		logIn(screen, name, "secret");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// A successful login starts the launcher screen.
		assertEquals(main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		screen = account();
		assertEquals(name, text(screen, R.id.aTextView1));
		assertEquals(name + "@mail.example", text(screen, R.id.aTextView2));
		assertEquals("标准版", text(screen, R.id.aTextView3));
		// When signed in, aButton6 is shown and the login button aButton1 is hidden.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.aButton6).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.aButton1).getVisibility());
		screen.findViewById(R.id.aButton3).performClick();
		// Default true means this only passes if logging out wrote "lf" as false.
		assertFalse(Phone.prefs().getBoolean("lf", true));
		assertEquals("未登录", text(account(), R.id.aTextView1));
	}

	@Test
	public void passwordAndEmailChangesCheckThePassword() throws Exception {
		register(account(), name, name + "@mail.example", "secret", "secret");
		logIn(account(), name, "secret");
		// No preference value may hold the password text after login.
		assertFalse(Phone.prefs().getAll().toString().contains("secret"));
		int[] fields = {R.id.changepasswdEditText1, R.id.changepasswdEditText2, R.id.changepasswdEditText3};
		// Field order is new password, repeat, current password; a wrong current password is
		// refused.
		fill(account(), R.id.aButton4, fields, "new", "new", "wrong");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		fill(account(), R.id.aButton4, fields, "new", "new", "secret");
		assertEquals("修改成功 请重新登录", ShadowToast.getTextOfLatestToast());
		// A successful change signs the user out.
		assertEquals("未登录", text(account(), R.id.aTextView1));

		logIn(account(), name, "new");
		fields = new int[] {R.id.changeemailEditText1, R.id.changeemailEditText2};
		// The password is now "new", so the old one is refused for the email change.
		fill(account(), R.id.aButton5, fields, "new@mail.example", "secret");
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		fill(account(), R.id.aButton5, fields, "new@mail.example", "new");
		assertEquals("修改成功 请重新登录", ShadowToast.getTextOfLatestToast());
		logIn(account(), name, "new");
		assertEquals("new@mail.example", text(account(), R.id.aTextView2));
	}

	@Test
	public void activationIsRefusedByTheLicenceServer() throws Exception {
		// Registration accepts an empty mail.
		register(account(), name, "", "secret", "secret");
		logIn(account(), name, "secret");
		fill(account(), R.id.aButton6, new int[] {R.id.jhEditText1}, "ABCD-EFGH-IJKL-MNOP-QRST-UVWX-YZ");
		// The activation reply arrives later, so the test polls for the failure toast.
		Phone.until(() -> "激活失败".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code leaves the full-version flag off.
		assertFalse(Phone.prefs().getBoolean("lf", false));
	}

	@Test
	public void tjdmRunsAndSubmitsACommandOnlyWhenLoggedIn() throws Exception {
		Activity screen = Robolectric.buildActivity(tjdm.class).setup().get();
		// Signed out, tjdm shows its toast and finishes at once.
		assertTrue(screen.isFinishing());
		assertEquals("需要登录", ShadowToast.getTextOfLatestToast());

		register(account(), name, "", "secret", "secret");
		logIn(account(), name, "secret");
		screen = Robolectric.buildActivity(tjdm.class).setup().get();
		Phone.tap(screen, "提交");
		// Submitting is refused before any run.
		assertEquals("至少需要运行一次", ShadowToast.getTextOfLatestToast());
		((TextView) screen.findViewById(R.id.tjdmEditText2)).setText("pool size");
		Phone.tap(screen, "运行");
		assertEquals("Naive！", ShadowToast.getTextOfLatestToast());
		((TextView) screen.findViewById(R.id.tjdmEditText3)).setText("sleep 2; cat /proc/sys/kernel/random/poolsize; id -u");
		long start = System.currentTimeMillis();
		Phone.tap(screen, "运行");
		// The command sleeps 2 s, so returning within 1 s shows the run happens off the main
		// thread.
		assertTrue(System.currentTimeMillis() - start < 1000);
		tjdm running = (tjdm) screen;
		// Output keeps a newline after each line, and "0" from id -u shows the command ran as
		// root.
		Phone.until(() -> running.ischecked && text(running, R.id.tjdmTextView1).equals("4096\n0\n"));
		Phone.tap(screen, "提交");
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}
}
