package controls.appus.pro.appus.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import controls.appus.pro.appus.model.AppListModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the publisher's API for its apps. The system property "appus.api.base" (for example
 * "http://127.0.0.1:8080"), when set, takes the place of the scheme, host and port of the url
 * passed in; without it the url is used as given.
 */
public class ApiClient {

    /**
     * The ids, when not null, go with the request as the "ids" query parameter; null asks for all
     * apps. Returns the response body, or null when the request fails.
     */
    public static String request(String url, String appIds) {
        HttpURLConnection connection = null;
        try {
            String base = System.getProperty("appus.api.base");
            if (base != null)
                url = base + new URL(url).getFile();
            if (appIds != null)
                url = url + "?ids=" + URLEncoder.encode(appIds, "UTF-8");

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Debug.log("Response code = " + connection.getResponseCode());
                return null;
            }

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            Debug.log("Request failed: " + e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * A null or unreadable body gives an empty list.
     */
    public static AppListModel parse(String json) {
        AppListModel model = null;
        if (json != null) {
            try {
                model = new Gson().fromJson(json, AppListModel.class);
            } catch (JsonParseException e) {
                Debug.log("Parse failed: " + e);
            }
        }
        if (model == null || model.getAppModels() == null)
            model = new AppListModel();
        return model;
    }
}
