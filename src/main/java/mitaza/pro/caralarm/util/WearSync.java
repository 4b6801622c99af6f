/*
 * Sends data items to a paired wearable through the Wearable data layer, and keeps static
 * car-selection state tied to MainActivity. Each send method puts its values and a timestamp into
 * the instance's dataMap, sets dataPath, and connects the GoogleApiClient. onConnected then runs
 * PutDataTask, which writes dataMap at dataPath off the main thread and disconnects when done.
 * Path and values are therefore set before connecting, and an instance sends whatever it holds
 * when the connection comes up.
 */
package mitaza.pro.caralarm.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import mitaza.pro.caralarm.activity.MainActivity;
import mitaza.pro.caralarm.model.AlarmModel;
import mitaza.pro.caralarm.model.AlarmModelList;
import mitaza.pro.caralarm.model.CarModel;
import mitaza.pro.caralarm.model.CarModelList;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.gson.Gson;

import java.util.ArrayList;

    public class WearSync implements
            GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {
        private static String TAG = WearSync.class.getCanonicalName();

        /**
         * Shared by all instances: setLastCarId reports car changes to this activity and does
         * nothing while it is null.
         */
        private static MainActivity mainActivity;
        private GoogleApiClient apiClient;
        /**
         * Data-item path of the pending send; each send method overwrites it before connecting, so
         * when several sends precede onConnected the last path wins.
         */
        private String dataPath = "";
        /**
         * Last car id passed to setLastCarId while an activity was set, shared across instances
         * and read through getLastCarId.
         */
        private static String lastCarId;

        /**
         * Only builds the client; nothing connects until a send method calls connectToWear.
         */
        public WearSync(Context context) {
            apiClient = new GoogleApiClient.Builder(context)
                    .addApi(Wearable.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        public static void setMainActivity(MainActivity mAct) {
            mainActivity = mAct;
        }
        public static String getLastCarId() {
            return lastCarId;
        }

        private void connectToWear() {
            Logger.logDebug("connectToWear");
            if (apiClient != null) {
                Logger.logDebug(" mGoogleApiClient.connect();");
                apiClient.connect();
            }
        }

        /**
         * Does nothing until a MainActivity is set. A blank id reports deselection of the previous
         * non-blank id and stores the blank. A non-blank id is stored and always triggers
         * loadAlarms, even when unchanged.
         */
        public static void setLastCarId(String carId) {
            if (mainActivity != null) {
                if (StringUtils.isBlank(carId)) {
                    if (!StringUtils.isBlank(lastCarId))
                        mainActivity.removeAlarmListener(lastCarId);
                    lastCarId = carId;
                    return;
                }
                lastCarId = carId;
                mainActivity.loadAlarms();
            }
        }

        // Accumulates the values sent to the wearable with the next data item
        private DataMap dataMap = new DataMap();

        public void sendLogoutToWear() {
            Logger.logDebug("sentUserLogoutToWear");
            // Time changes on every send, so the data layer sees a changed item even when the
            // other values repeat.
            dataMap.putLong("Time", System.currentTimeMillis());
            dataPath = "/data-item-received-user_logout";
            connectToWear();
        }


        @Override
        public void onConnectionSuspended(int cause) {
            Logger.logDebug("onConnectionSuspended");
        }

        /**
         * Runs PutDataTask once per successful connection; the task disconnects afterwards, so
         * each send makes its own connect and disconnect.
         */
        @Override
        public void onConnected(Bundle connectionHint) {
            new PutDataTask().execute();
            Logger.logDebug("onConnected");
        }

        @Override
        public void onConnectionFailed(ConnectionResult result) {
            Logger.logDebug("onConnectionFailed");
        }


        /**
         * Writes the accumulated dataMap at dataPath on a background thread.
         */
        private class PutDataTask extends AsyncTask<String, Void, Void> {
            protected Void doInBackground(String... params) {
                Logger.logDebug("doInBackground");
                Logger.logDebug("mPatch = " + dataPath);

                PutDataMapRequest dataItem = PutDataMapRequest.create(dataPath);
                dataItem.getDataMap().putAll(dataMap);
                PutDataRequest request = dataItem.asPutDataRequest();
                Wearable.DataApi.putDataItem(apiClient, request);

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Logger.logDebug("onPostExecute");
                disconnectFromWear();
            }
        }

        /**
         * Every notification uses one fixed path; the changing Time keeps repeated alerts
         * distinct.
         */
        public void sendNotificationToWear(String msg) {
            Logger.logDebug("sentNotification, msg = " + msg);
            dataMap.putString("com.example.appuspro.caralarm.activity.notifications_content", msg);
            dataMap.putLong("Time", System.currentTimeMillis());
            dataPath = "/data-item-received-notification";
            connectToWear();
        }

        public void sendCarModelToWear(CarModel carModel) {
            Logger.logDebug("sentCarModelsToWear");
            // A null car or blank id sends nothing, because the id forms part of the path.
            // Example: car id "A" is written at /data-item-received-cars-car_id-A.
            if (carModel == null || StringUtils.isBlank(carModel.getCarId()))
                return;
            String json = new Gson().toJson(carModel);
            Logger.logDebug("jsonCar: " + json);
            dataMap.putString("com.example.appuspro.caralarm.activity.updated_car_model", json);
            dataMap.putLong("Time", System.currentTimeMillis());
            dataPath = "/data-item-received-cars-car_id-" + carModel.getCarId();
            connectToWear();
        }

        /**
         * Wraps the list in CarModelList, serializes it with Gson, and sends it through
         * sendCarModelsJsonToWear.
         */
        public void sendCarModelsToWear(ArrayList<CarModel> carModelsList) {
            String json = new Gson().toJson(new CarModelList(carModelsList));
            sendCarModelsJsonToWear(json);
        }

        public void sendCarModelsJsonToWear(String jsonCars) {
            Logger.logDebug("sentCarModelsToWear, jsonCars = " + jsonCars);
            dataMap.putString("com.example.appuspro.caralarm.activity.car_models", jsonCars);
            dataMap.putLong("Time", System.currentTimeMillis());
            dataPath = "/data-item-received-cars";
            connectToWear();
        }

        /**
         * Alarms go to a per-car path, so each car's alarm list is its own data item.
         */
        public void sendAlarmsToWear(ArrayList<AlarmModel> alarmsList, String carId) {
            String json = new Gson().toJson(new AlarmModelList(alarmsList));
            sendAlarmsJsonToWear(json, carId);
        }

        public void sendAlarmsJsonToWear(String jsonAlarms, String carId) {
            dataMap.putString("com.example.appuspro.caralarm.activity.alarm_models", jsonAlarms);
            dataMap.putLong("Time", System.currentTimeMillis());
            dataPath = "/data-item-received-alarms-car_id-" + carId;
            connectToWear();
        }


        /**
         * Called from PutDataTask once the put has been issued.
         */
        private void disconnectFromWear() {
            if (apiClient != null) {
                Logger.logDebug(" mGoogleApiClient.disconnect();");
                apiClient.disconnect();
            }
        }
    }
