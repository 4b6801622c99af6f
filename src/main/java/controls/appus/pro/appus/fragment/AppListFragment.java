/*
 * Fetches the app list on a background thread and shows it in a RecyclerView. onCreate builds the
 * adapter with an empty list, then either restores the list saved by onSaveInstanceState or starts
 * loadApps. The AsyncTask in loadApps calls the API with the ids from the arguments, parses the
 * JSON and hands the models to the adapter on the main thread. setupViews attaches the adapter
 * once the view exists, so data can arrive before or after the view is ready.
 */
package controls.appus.pro.appus.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import controls.appus.pro.appus.R;
import controls.appus.pro.appus.adapter.AppListAdapter;
import controls.appus.pro.appus.model.AppModel;
import controls.appus.pro.appus.util.ApiClient;
import controls.appus.pro.appus.util.Debug;

import java.util.ArrayList;

public class AppListFragment extends BaseFragment {

    private ArrayList<AppModel> apps;
    private AppListAdapter adapter;

    private RecyclerView appsView;
    /**
     * Read from the arguments in onCreate and sent with each request.
     */
    private String appIds;

    private void loadApps() {
        new AsyncTask<Void, Void, ArrayList<AppModel>> () {

            // Runs off the main thread through doInBackground, where blocking network calls are
            // allowed.
            protected ArrayList<AppModel> fetchApps(Void... args) {
                String jsonResponse = ApiClient.request("https://publisher.example/api/get_android_projects",
                    appIds);
                Debug.log("Json = " + jsonResponse);
                return ApiClient.parse(jsonResponse).getAppModels();
            }
            
            protected void showApps(ArrayList<AppModel> data) {
                super.onPostExecute(data);

                // Replaces the field so onSaveInstanceState saves the fetched list rather than null.
                apps = data;
                for(AppModel appModel : apps){
                    Debug.log("Name = " + appModel.getName());
                }
                adapter.setApps(apps);
            }

            // doInBackground runs on a worker thread and onPostExecute on the main thread, so the
            // adapter and views are touched only from the main thread.
            @Override
            protected ArrayList<AppModel> doInBackground(Void... params) {
                return fetchApps(params);
            }

            @Override
            protected void onPostExecute(ArrayList<AppModel> appModels) {
                showApps(appModels);
            }
        }.execute();

    }

    public static AppListFragment newInstance(String appIds) {
        AppListFragment fragment = new AppListFragment();
        Bundle args = new Bundle();

        args.putString("arg_ids_fragment", appIds);
        fragment.setArguments(args);

        return fragment;
    }

    // region <BaseFragment>
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_app_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built before any data arrives, so setupViews can attach it even while the fetch is still
        // running.
        adapter = new AppListAdapter(getHostActivity(), new ArrayList<AppModel>());
        appIds = getArguments().getString("arg_ids_fragment");

        if(savedInstanceState != null) {
            // Example: if state is saved before the fetch returns, apps is still null and a null
            // list is saved, so this branch starts a fresh request.
            apps = savedInstanceState.getParcelableArrayList("app_models");
            if(apps != null)
                adapter.setApps(apps);
            else
                loadApps();
        } else
            loadApps();
    }

    @Override
    protected void setupViews() {
        // Sets the list title again each time the view is built, since AppDetailsFragment changes
        // it to an app's name.
        if (getHostActivity().getSupportActionBar() != null)
            getHostActivity().getSupportActionBar().setTitle("Example Publisher");

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setAutoMeasureEnabled(true);

        appsView.setLayoutManager(manager);
        appsView.setAdapter(adapter);

    }

    @Override
    protected void findViews(View mainView, Bundle savedInstanceState) {
        appsView = (RecyclerView) mainView.findViewById(R.id.rv_apps);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets a recreated fragment skip the network request once the fetch has returned.
        outState.putParcelableArrayList("app_models", apps);
    }
    // endregion </BaseFragment>
}
