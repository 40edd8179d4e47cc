package zalrofen.b12.zalrofen.main.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.util.DisplayMetrics;

import com.onesignal.OneSignal;

import java.util.Locale;

public class DeviceUtils {

    /**
     * Largest font scale the screens are laid out for.
     */
    private static final float MAX_FONT_SCALE = 1.0f;

    /**
     * Caps the system font scale so large accessibility fonts do not break the layouts. Call it
     * before setContentView.
     */
    public static void adjustFontScale(Context context, Configuration configuration) {
        if (configuration.fontScale > MAX_FONT_SCALE) {
            configuration.fontScale = MAX_FONT_SCALE;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            context.getResources().updateConfiguration(configuration, metrics);
        }
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The push service's id of this installation, null until it is registered.
     */
    public static String getPushUserId() {
        return OneSignal.getUserId();
    }

    public static String getPushToken() {
        return OneSignal.getPushToken();
    }

    /**
     * The version name, null when the package cannot be read.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getOsType() {
        return "Android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static String getAppLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
