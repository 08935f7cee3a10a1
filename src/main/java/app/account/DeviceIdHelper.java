/*
 * Returns the device's Settings.Secure ANDROID_ID string, which the login flow saves on the user
 * record.
 */
package app.account;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdHelper
{
	public String getDeviceId(Context cxt)
    {
        return Settings.Secure.getString(cxt.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
