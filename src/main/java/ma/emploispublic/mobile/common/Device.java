/*
 * Returns a device identifier that stays the same across calls, and across launches while the
 * app's preferences are kept, by caching it in a field and in private SharedPreferences. The first
 * lookup tries ANDROID_ID, then the hardware serial, then a random UUID, and stores whichever it
 * gets first. getDevice chooses the subclass that can read the serial on Gingerbread and later.
 */
package ma.emploispublic.mobile.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.UUID;

public class Device {
    protected static final String DEVICE_ID_SETTINGS_KEY = "deviceIdSettings";
    /**
     * readAndroidId treats an ANDROID_ID equal to this value as no id at all, which passes the
     * lookup on to the serial number.
     */
    protected static final String BAD_ANDROID_ID = "9774d56d682e549c";

    private static final String PREFERENCES = "DeviceIdPreferences";
    private static Device mInstance;

    public static Device getDevice() {
        if (mInstance == null) {
            // Below Gingerbread the base class is used, and its readSerialNumber always returns
            // null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                mInstance = new Device();
            } else {
                mInstance = new GingerbreadDevice();
            }
        }
        return mInstance;
    }

    protected String mDeviceId = null;

    public String getDeviceId(Context context) {
        if (mDeviceId == null) {
            SharedPreferences settings = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
            // A stored id wins over a fresh read, so a random UUID made once is reused on every
            // later launch. commit writes it synchronously before the id is returned.
            mDeviceId = settings.getString(DEVICE_ID_SETTINGS_KEY, null);
            if (mDeviceId == null) {
                mDeviceId = readDeviceId(context);
                SharedPreferences.Editor edit = settings.edit();
                edit.putString(DEVICE_ID_SETTINGS_KEY, mDeviceId);
                edit.commit();
            }
        }
        Log.d("device UID", "" + mDeviceId);
        return mDeviceId;
    }

    protected String readDeviceId(Context context) {
        String deviceId = readAndroidId(context);
        // For example, with ANDROID_ID null and the serial null, the id is a new random UUID such
        // as a 36-character hyphenated string.
        if (deviceId == null) {
            deviceId = readSerialNumber();
            if (deviceId == null) {
                deviceId = makeUUID();
            }
        }
        return deviceId;
    }

    protected String readAndroidId(Context context) {
        // Below Froyo the method always returns null without reading settings.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return null;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (BAD_ANDROID_ID.equals(androidId)) { // treated as no id
            androidId = null;
        }
        return androidId;
    }

    protected String readIMEI(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getDeviceId();
    }

    protected String readSerialNumber() {
        return null;
    }

    protected String makeUUID() {
        return UUID.randomUUID().toString();
    }

    private static class GingerbreadDevice extends Device {
        @Override
        protected String readSerialNumber() {
            return Build.SERIAL;
        }
    }
}
