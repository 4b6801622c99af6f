/*
 * Stores app settings as key-value pairs in one private SharedPreferences file, reached through
 * the application context, so it works only once CarAlarmApplication can supply that context. Each
 * getter gives its own default for a missing key. Each setter commits with apply(), which updates
 * the in-memory values at once and writes to disk in the background. Objects such as the selected
 * car and the normal sensor values are kept as Gson JSON strings.
 */
package mitaza.pro.caralarm.util;

import android.content.Context;
import android.content.SharedPreferences;

import mitaza.pro.caralarm.app.CarAlarmApplication;
import mitaza.pro.caralarm.model.CarModel;
import mitaza.pro.caralarm.model.SensorValuesModel;

import com.google.gson.Gson;

/**
 * Class for storing app settings
 */
public class Preferences {

    /**
     * Looked up on every call rather than cached. All keys below share this file name, so changing
     * it loses every stored setting.
     */
    private static SharedPreferences getPreferences(){
        return CarAlarmApplication.getAppContext().getSharedPreferences("base_currency_amount",
                Context.MODE_PRIVATE);
    }

    /**
     * Defaults to true, so a fresh install counts as a first run until setFirstRun(false) is
     * called.
     */
    public static boolean isFirstRun(){
        return getPreferences().getBoolean("is_first_run", true);
    }

    public static void setFirstRun(boolean isFirstRun){
        getPreferences().edit().putBoolean("is_first_run", isFirstRun).apply();
    }

    public static boolean getTipMainShown(){
        return getPreferences().getBoolean("is_tip_main_shown", false);
    }

    public static void setTipMainShown(boolean is_tip_main_shown){
        getPreferences().edit().putBoolean("is_tip_main_shown", is_tip_main_shown).apply();
    }

    public static boolean getTipNavShown(){
        return getPreferences().getBoolean("is_tip_nav_shown", false);
    }

    public static void setTipNavShown(boolean is_tip_nav_shown){
        getPreferences().edit().putBoolean("is_tip_nav_shown", is_tip_nav_shown).apply();
    }

    public static boolean getTipCarDetailsShown(){
        return getPreferences().getBoolean("is_tip_car_details_shown", false);
    }

    public static void setTipCarDetailsShown(boolean is_tip_car_details_shown){
        getPreferences().edit().putBoolean("is_tip_car_details_shown", is_tip_car_details_shown).apply();
    }

    public static boolean isFacebookLogin(){
        return getPreferences().getBoolean("is_facebook_login", false);
    }

    public static void setFacebookLogin(boolean isFacebookLogin){
        getPreferences().edit().putBoolean("is_facebook_login", isFacebookLogin).apply();
    }

    /**
     * With nothing stored, the empty-string default makes Gson return null, so callers must handle
     * a null car.
     */
    public static CarModel getSelectedCar(){
        return new Gson().fromJson(getPreferences().getString("selected_car", ""), CarModel.class);
    }

    public static void setSelectedCar(CarModel carModel){
        SharedPreferences.Editor editor = getPreferences().edit();
        Gson gson = new Gson();
        String json = gson.toJson(carModel);
        editor.putString("selected_car", json);
        editor.apply();
    }

    public static boolean getAgreePrivacy(){
        return getPreferences().getBoolean("agree_privacy", false);
    }

    public static void setAgreePrivacy(boolean agreePrivacy){
        getPreferences().edit().putBoolean("agree_privacy", agreePrivacy).apply();
    }

    public static String getUserPassword(){
        // The stored value is Base64 text that setUserPassword made from the string's bytes in the
        // platform default charset. Decoding reverses that, and a missing value yields an empty
        // string.
        byte[] dataDecoded = android.util.Base64.decode(getPreferences().getString("user_password", ""), android.util.Base64.DEFAULT);
        return new String(dataDecoded);
    }

    public static void setUserPassword(String userPassword){
        // userPassword must be non-null. Base64.DEFAULT output carries line breaks, which the
        // decoder in getUserPassword accepts.
        byte[] dataEncoded = android.util.Base64.encode(userPassword.getBytes(), android.util.Base64.DEFAULT);
        userPassword = new String(dataEncoded);
        getPreferences().edit().putString("user_password", userPassword).apply();
    }

    public static int getNotificationsCount(){
        return getPreferences().getInt("notifications_count", 0);
    }

    public static void setNotificationsCount(int notificationsCount){
        getPreferences().edit().putInt("notifications_count", notificationsCount).apply();
    }

    public static String getFacebookToken(){
        return getPreferences().getString("fcb_token", "");
    }

    public static void setFacebookToken(String facebookToken){
        getPreferences().edit().putString("fcb_token", facebookToken).apply();
    }

    public static String getFcmToken() {
        return getPreferences().getString("fcm_token", "");
    }

    public static void setFcmToken(String fcmToken) {
        getPreferences().edit().putString("fcm_token", fcmToken).apply();
    }

    /**
     * Returns 0 when nothing has been stored; PushNotifications sends to whatever id this returns.
     */
    public static int getCurrentQbUserId(){
        return getPreferences().getInt("current_qb_user_id", 0);
    }

    public static void setCurrentQbUserId(int currentQbUserId){
        getPreferences().edit().putInt("current_qb_user_id", currentQbUserId).apply();
    }

    public static String getUserPhone(){
        return getPreferences().getString("user_phone", "");
    }

    public static void setUserPhone(String userPhone){
        getPreferences().edit().putString("user_phone", userPhone).apply();
    }

    public static long getAppsAdLaunchCount(){
        // The -1 default lets AppsAdHelper count the first launch up to 0 and show its dialog
        // then.
        return getPreferences().getLong("launch_count_apps_ad", -1);
    }

    public static void setAppsAdLaunchCount(long launchCount){
        getPreferences().edit().putLong("launch_count_apps_ad", launchCount).apply();
    }

    public static long getRaterLaunchCount(){
        // RateHelper raises this on each launch while don't-show-again is unset.
        return getPreferences().getLong("launch_count_rater", 0);
    }

    public static void setRaterLaunchCount(long raterLaunchCount){
        getPreferences().edit().putLong("launch_count_rater", raterLaunchCount).apply();
    }

    public static boolean getDontShowAgain(){
        return getPreferences().getBoolean("dontshowagain", false);
    }

    public static void setDontShowAgain(boolean dontShowAgain){
        getPreferences().edit().putBoolean("dontshowagain", dontShowAgain).apply();
    }

    public static void setStatusChangedTime(long statusChangedTime) {
        getPreferences().edit().putLong("status_changed_time", statusChangedTime).apply();
    }

    public static long getStatusChangedTime() {
        return getPreferences().getLong("status_changed_time", 0);
    }

    public static void setNormalSensorValues(SensorValuesModel sensorValuesModel){
        // A null model is ignored, leaving any earlier saved values in place.
        if(sensorValuesModel == null){
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        Gson gson = new Gson();
        String json = gson.toJson(sensorValuesModel);
        editor.putString("normal_sensor_values", json);
        editor.apply();
    }

    /**
     * Returns null until values have been saved.
     */
    public static SensorValuesModel getNormalSensorValues(){
        return new Gson().fromJson(getPreferences().getString("normal_sensor_values", ""),
                SensorValuesModel.class);
    }
}
