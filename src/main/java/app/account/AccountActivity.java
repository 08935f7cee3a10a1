/*
 * Shows the cloud account of the signed-in user and lets them log in, register, log out, change
 * password or e-mail, and activate the full edition with a key. onCreate builds one shared
 * progress dialog and one dialog per action, then links each button to its dialog. It then chooses
 * which buttons to show and fills the three labels from AVUser.getCurrentUser(). Background
 * callbacks dismiss the progress dialog and toast a result or an ErrorMessages text; on success
 * most flows log out or update the "lf" flag and relaunch the app through restart(). Activation
 * runs KeyChecker on its own thread, which reports back with runOnUiThread.
 */
package app.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.LogInCallback;
import com.avos.avoscloud.SaveCallback;
import com.avos.avoscloud.SignUpCallback;
import com.avos.avoscloud.UpdatePasswordCallback;
import com.belrivio.La.systemtoolbox.R;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.Socket;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class AccountActivity extends Activity
{
	Button loginButton;
    Button registerButton;
    Button logoutButton;
    Button changePasswordButton;
    Button changeEmailButton;
    Button activationButton;
    Button forgotPasswordButton;
    AlertDialog changeEmailDialog;
    AlertDialog	changePasswordDialog;
    /**
     * Shared wait dialog: shown before each background request and dismissed by that request's
     * callback or error path.
     */
    AlertDialog progressDialog;
    AlertDialog activationDialog;
    /**
     * Kept as a field so the activation button can prefill the key field and KeyChecker can read
     * the entered key.
     */
    View activationView;
    AlertDialog loginDialog;
    AlertDialog	registerDialog;
    /**
     * The "main" preferences, holding the login password hash under "pwd", the full-edition flag
     * under "lf" and an optional activation key under "key".
     */
    SharedPreferences prefs;
    /**
     * One editor is reused for all writes; a change only lasts once commit() is called.
     */
    SharedPreferences.Editor prefEditor;
	static {
		// The native methods declared below can only be called after this library is loaded, and
		// the static initializer loads it when the class is first initialized.
		System.loadLibrary("a");
	}
	
	@Override
	protected void onCreate(Bundle s) 
	{
		super.onCreate(s);
		setContentView(R.layout.a);
        prefs = getSharedPreferences("main", MODE_PRIVATE);     
        prefEditor = prefs.edit();
        // Not cancelable, so the user cannot close it while a request is running; every path that
        // shows it must also dismiss it.
        AlertDialog.Builder pdb = new AlertDialog.Builder(this);
        pdb.setTitle("请稍候...")
        .setView(LayoutInflater.from(this).inflate(R.layout.circle, null))
        .setCancelable(false);
        progressDialog = pdb.create();
        View logview=LayoutInflater.from(this).inflate(R.layout.logdia,null);
        View regview=LayoutInflater.from(this).inflate(R.layout.reg,null);
        View cpview = LayoutInflater.from(this).inflate(R.layout.change_passwd, null);
        View ceview = LayoutInflater.from(this).inflate(R.layout.change_email, null);
        activationView =	LayoutInflater.from(this).inflate(R.layout.jh, null);
        // Final because the login callback reads them; et2 is read again after a successful login
        // to hash the typed password.
        final EditText et1=logview.findViewById(R.id.logdiaEditText1);
        final EditText et2=logview.findViewById(R.id.logdiaEditText2);
        final EditText regusername=regview.findViewById(R.id.regEditText1);
        final EditText regmail=regview.findViewById(R.id.regEditText2);
        final EditText regpwd1=regview.findViewById(R.id.regEditText3);
        final EditText regpwd2=regview.findViewById(R.id.regEditText4);
        loginButton = findViewById(R.id.aButton1);
        // These listeners use dialog fields that are only assigned further down in onCreate. This
        // works because a click can only arrive after onCreate has returned.
        loginButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View p1)
				{
					loginDialog.show();
				}
			});
        registerButton = findViewById(R.id.aButton2);
        logoutButton = findViewById(R.id.aButton3);
        changePasswordButton = findViewById(R.id.aButton4);
        changeEmailButton = findViewById(R.id.aButton5);
        activationButton = findViewById(R.id.aButton6);
        forgotPasswordButton = findViewById(R.id.aButton7);
        forgotPasswordButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View p1)
                {
                    new android.app.AlertDialog.Builder(AccountActivity.this)
                        .setTitle(R.string.wjmm)
                        .setMessage(R.string.lxzz)
                        .setPositiveButton(R.string.qr, null)
                        .create().show();
                }
            });
        activationButton.setOnClickListener(new View.OnClickListener(){
                @Override
				public void onClick(View p1)
				{
                    EditText activationText = (EditText)activationView.findViewById(R.id.jhEditText1);
                    // If a key was saved under "key", it is put into the field before the dialog
                    // opens.
                    if(prefs.getString("key",null)  !=null)
                        {
                            EditText et = (EditText)activationView.findViewById(R.id.jhEditText1);
                            et.setText(prefs.getString("key",null));
                        }
                    activationDialog.show();
				}
			});
        changeEmailButton.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View p1)
                {
                    changeEmailDialog.show();
                }
            });
        changePasswordButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View p1)
                {
                    changePasswordDialog.show();
                }
            });
		// Logging out also clears the local full-edition flag, so the relaunched app runs as the
		// standard edition.
		logoutButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View p1)
				{
					AVUser.logOut();
					saveFullFlag(false);
					restart();
				}
			});
		registerButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View p1)
				{
					registerDialog.show();
				}
			});
        // The key check uses a socket, and Android does not allow network I/O on the main thread,
        // so it runs on a new thread while the progress dialog is up.
        activationDialog =  new AlertDialog.Builder(AccountActivity.this)
			.setTitle(R.string.jh)
            .setMessage(R.string.srjhm)
            .setView(activationView)
            .setNegativeButton (R.string.qx, null)
            .setPositiveButton (R.string.qr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressDialog.show();
                    new Thread(new KeyChecker()).start();
                }
            }).create();
        changePasswordDialog =  new AlertDialog.Builder(AccountActivity.this)
			.setTitle(R.string.change_pwd)
            .setView(cpview)
            .setPositiveButton (R.string.change_pwd, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface p1, int p2)
                {
                    EditText passwd1=cpview.findViewById(R.id.changepasswdEditText1);
                    EditText passwd2=cpview.findViewById(R.id.changepasswdEditText2);
                    EditText oldpwd=cpview.findViewById(R.id.changepasswdEditText3);
                    String np1 = passwd1.getText().toString();
                    String np2 = passwd2.getText().toString();
                    // Both new-password fields must match. Otherwise only the f1 toast is shown
                    // and nothing is sent. The old password is passed as the first argument for
                    // the server to check.
                    if(np1.equals(np2))
                    {
                        progressDialog.show();
                        try
                        {
                        // The button is visible only for a signed-in user. Any exception thrown
                        // while starting the request, such as from a null current user, is caught
                        // below.
                        AVUser.getCurrentUser().updatePasswordInBackground(oldpwd.getText().toString(), passwd1.getText().toString(), new UpdatePasswordCallback() {
                                @Override
                                public void done(AVException p1)
                                {
                                    progressDialog.dismiss();
                                    // After a successful change the user is logged out, the full
                                    // flag is cleared and the app relaunches, so the next login
                                    // uses the new password.
                                    if (p1 == null)
                                    {
                                        AVUser.logOut();
                                        toast(getResources().getString(R.string.info3));
                                        finish();
                                        saveFullFlag(false);
                    					restart();
                                    }
                                    else 
                                    {
                                        toast( new ErrorMessages().error (p1.getCode()));
                                    }
                                }

                            });
                        }
                        catch (Exception e)
                        {
                            progressDialog.dismiss();
                            toast(getResources().getString(R.string.f1));
                        }
                    }
                    else 
                    {
                        toast(getResources().getString(R.string.f1));
                    }
                }

            })
            .setNegativeButton(R.string.qx, null)
            .create();
        changeEmailDialog = new AlertDialog.Builder(this)
        .setTitle(R.string.change_email)
        .setView(ceview)
        .setPositiveButton(R.string.change_email, new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface p1, int p2)
                {
                    EditText email=ceview.findViewById(R.id.changeemailEditText1);
                    EditText pwd=ceview.findViewById(R.id.changeemailEditText2);
                    String e = email.getText().toString();
                    String p = pwd.getText().toString();
                    progressDialog.show();
                    // The password is checked on the device: it is hashed with the current
                    // username and compared with the hash saved at the last login. For example, a
                    // typo gives a different hash, so the pwde toast is shown and no request is
                    // sent.
                    if(pwdHash(AVUser.getCurrentUser().getUsername(), p).equals(prefs.getString("pwd","")))
                    {
                        try
                        {
                            // On success this flow ends like the password change: it logs out,
                            // clears the flag and relaunches.
                            AVUser.getCurrentUser().setEmail(e);
                            AVUser.getCurrentUser().saveInBackground(new SaveCallback(){

                                    @Override
                                    public void done(AVException p1)
                                    {
                                        if(p1==null)
                                        {
                                            progressDialog.dismiss();
                                            AVUser.logOut();
                                            toast(getResources().getString(R.string.info3));
                                            finish();
                                            saveFullFlag(false);
                                            restart();
                                        }
                                        else
                                        {
                                            progressDialog.dismiss();
                                            toast(new ErrorMessages()
                                                  .error(p1.getCode()));
                                        }
                                    }
                                });
                        }
                        catch(Exception e1)
                        {
                            progressDialog.dismiss();
                            toast(getResources().getString(R.string.f1));
                        }
                    }
                    else
                    {
                        toast(getResources().getString(R.string.pwde));
                        progressDialog.dismiss();
                    }
                }
            })
        .setNegativeButton(R.string.qx,null)
        .create();
        registerDialog = new AlertDialog.Builder(AccountActivity.this)
			.setTitle(R.string.zc)
            .setMessage(R.string.zc_info)
            .setView(regview)
            .setPositiveButton(R.string.zc, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface p1, int p2)
                {
                    // The two password fields must match before sign-up starts. A mismatch only
                    // shows the f1 toast and leaves the dialog's input unchanged.
                    if ( regpwd1.getText().toString().equals(regpwd2.getText().toString()))
                    {
                        progressDialog.show();

                        try
                        {

                            AVUser user = new AVUser();
                            user.setUsername(regusername.getText().toString());
                            user.setEmail(regmail.getText().toString());
                            user.setPassword(regpwd1.getText().toString());
                            // New accounts start as the standard edition; the login flow reads
                            // this "isfull" field to set the local flag.
                            user.put("isfull", false);

                            user.signUpInBackground(new SignUpCallback()
                                {
                                    @Override
                                    public void done(AVException p1)
                                    {
                                        progressDialog.dismiss();
                                        if (p1 == null)
                                        {
                                            toast(getResources().getString(R.string.info1));
                                            // Sign-up leaves the new user signed in, so they are
                                            // logged out here and must log in through the login
                                            // dialog.
                                            AVUser.logOut();
                                        }
                                        else
                                        {
                                            toast(new ErrorMessages()
                                                  .error(p1.getCode()));
                                        }
                                        // Runs for both outcomes, so the screen closes after any
                                        // sign-up result.
                                        finish();
                                    }
                                });
                        }
                        catch (Exception e)
                        {
                            toast(getResources().getString(R.string.f2));
                            progressDialog.dismiss();
                        }
                    }
                    else
                    {
                        toast(getResources().getString(R.string.f1));
                    }
                }
            })
            .setNegativeButton(R.string.qx, null)
            .create();
        loginDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.dl)
            .setMessage(R.string.dl_info)
            .setView(logview)
            .setPositiveButton(R.string.dl, new DialogInterface.OnClickListener(){
                @Override
                public void onClick(DialogInterface p1, int p2)
                {
						progressDialog.show();
						try
						{
							AVUser.logInInBackground(et1.getText().toString(), et2.getText().toString(), new LogInCallback<AVUser>()
								{
                                @Override
                                public void done(AVUser object, AVException e)
                                {
                                    progressDialog.dismiss();
                                    if (e != null)
                                    {
                                        toast( new ErrorMessages()
                                              .error (e.getCode()) );
                                    }
                                    else
                                    {
                                        toast(getResources().getString(R.string.info2));
                                        // The hash is built from the username the server returns
                                        // plus the typed password, matching how the e-mail dialog
                                        // rebuilds it.
                                        prefEditor.putString("pwd", pwdHash(object.getUsername(), et2.getText().toString()));
                                        prefEditor.commit();
                                        // Only a true "isfull" sets the flag. A false value leaves
                                        // whatever flag is already stored.
                                        if (object.getBoolean("isfull"))
                                        {
                                            saveFullFlag(true);
                                        }
                                        // The device's ANDROID_ID is written to the user record as
                                        // "id". The app only relaunches once that save succeeds; a
                                        // failed save just shows the error.
                                        object.put("id", new DeviceIdHelper().getDeviceId(AccountActivity.this));
                                        object.saveInBackground(new SaveCallback(){

                                                @Override
                                                public void done(AVException p1)
                                                {
                                                    if(p1==null)
                                                    {
                                                        restart();
                                                    }
                                                    else
                                                    {
                                                        toast(new ErrorMessages()
                                                              .error(p1.getCode()));
                                                    }
                                                }
                                            });
                                    }
                                    // Runs right after the save is started, whatever the login
                                    // result, so the activity closes before the save callback
                                    // arrives.
                                    finish();
                                }
                            });
						}
						catch (Exception e)
						{
							// Any exception thrown while starting the login shows the no_empty
							// message.
							Toast.makeText(getApplicationContext(), R.string.no_empty, Toast.LENGTH_SHORT).show();
							progressDialog.dismiss();
						}
                }
            })
            .setNegativeButton(R.string.qx, null)
            .create();
        setTitle(yhxx());
		// Signed out: the labels show the wdl text and only the login, register and
		// forgot-password buttons are shown. Signed in: the account buttons are shown, and
		// activation only appears for accounts whose "isfull" is false.
		if (AVUser.getCurrentUser() == null)
		{
            String wdl = getResources().getString(R.string.wdl);
			setUsernameText(wdl);
			setEmailText(wdl);
			setMembershipText(wdl);
			loginButton.setVisibility(View.VISIBLE);
			registerButton.setVisibility(View.VISIBLE);
            forgotPasswordButton.setVisibility(View.VISIBLE);
		}
		else
		{
			logoutButton.setVisibility(View.VISIBLE);
            changePasswordButton.setVisibility(View.VISIBLE);
            changeEmailButton.setVisibility(View.VISIBLE);
			setUsernameText(AVUser.getCurrentUser().getUsername());
			setEmailText(AVUser.getCurrentUser().getEmail());
			if( AVUser.getCurrentUser().getBoolean("isfull"))
			{
				setMembershipText(getResources().getString(R.string.jzb));
			}
			else
			{
				setMembershipText(getResources().getString(R.string.bzb));
				 activationButton.setVisibility(View.VISIBLE);
			}
		}
	}

	// Only a salted hash of the password is kept, to check it again when the e-mail is changed
	static String pwdHash(String user, String pwd)
	{
		try
		{
			// PBKDF2 with HMAC-SHA1 runs 10000 iterations, using the username's UTF-8 bytes as the
			// salt, and gives a 256-bit key. Those 32 bytes encode to a 44-character Base64 string
			// with no line break. The same username and password always give the same string,
			// which the e-mail dialog's comparison relies on.
			PBEKeySpec spec = new PBEKeySpec(pwd.toCharArray(), user.getBytes("UTF-8"), 10000, 256);
			return Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded(), Base64.NO_WRAP);
		}
		catch (Exception e)
		{
			// Checked failures, such as an unknown algorithm or encoding, are rethrown unchecked,
			// so callers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	public void toast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	// label texts are provided by the native library
	public native String yhxx();

	public native String id();

	public native String yx();

	public native String bblx();
	/**
	 * Each label setter writes a prefix from a native method plus the value. For example, the
	 * username label becomes id() followed by the name.
	 */
	public void setUsernameText(String name)
    {
		TextView t=findViewById(R.id.aTextView1);
		t.setText(id() + name);
    }
	public void setEmailText(String mail)
    {
		TextView t=findViewById(R.id.aTextView2);
		t.setText(yx() + mail);
    }
	public void setMembershipText(String mbs)
    {
		TextView t=findViewById(R.id.aTextView3);
		t.setText(bblx() + mbs);
    }
	/**
	 * Starts the app's launch activity again. FLAG_ACTIVITY_CLEAR_TOP removes activities above it
	 * in the task, so the app is rebuilt from its first screen with the new account state.
	 */
	public void restart()
    {
		Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
	
	/**
	 * commit() writes synchronously, so the flag is already stored when a restart that follows
	 * reads it.
	 */
	public void saveFullFlag(boolean b)
	{
		prefEditor.putBoolean("lf", b);
		prefEditor.commit();
	}
    /**
     * Runs on a worker thread. It sends the entered key and the user's object id over a socket and
     * reports the server's yes/no answer on the UI thread.
     */
    public class KeyChecker implements Runnable
	{
		@Override
		public void run()
		{
			EditText et = (EditText)activationView.findViewById(R.id.jhEditText1);
			String k = et.getText().toString();
			// keep at most the first 24 characters of the key
			try
            {
                // substring throws if the key is shorter than 24 characters, and the empty catch
                // then leaves it unchanged. For example, a 30-character key becomes its first 24
                // characters, while a 10-character key is sent as typed.
                k = k.substring(0, 24);
            }
            catch (Exception e)
            {}
			try
			{
				final InetAddress host = InetAddress.getByName("s.activation.example");
				// Connects to a fixed host and port. The DataOutput/DataInput streams frame each
				// string with writeUTF's two-byte length prefix, and the reply is read as a single
				// boolean.
				final Socket s = new Socket(host, 8996);
				final DataOutputStream out = new DataOutputStream(s.getOutputStream());
				final DataInputStream in = new DataInputStream(s.getInputStream());
				out.writeUTF("checkkey");
				// The payload places the key and the current user's objectId between fixed markers
				// in one string, sent after the "checkkey" command.
				out.writeUTF("s*/" + k + "/*sid*/" + AVUser.getCurrentUser().getObjectId() + "/*id");
				// true means the key was accepted. The stored key is removed, the app relaunches
				// and the full flag is set. false dismisses the wait dialog and shows jhsb.
				if (in.readBoolean())
                {
                    runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                prefEditor.remove("key");
                                restart();
                                saveFullFlag(true);
                            }
                        });
                }
                else
                {
                    runOnUiThread(new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                progressDialog.dismiss();
                                toast(getResources().getString(R.string.jhsb));
                            }
                        });
                }
                out.close();
                in.close();
            }
            catch (Exception e)
            {
                runOnUiThread(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            progressDialog.dismiss();
                        }
                    });
            }
        }
    }
}
