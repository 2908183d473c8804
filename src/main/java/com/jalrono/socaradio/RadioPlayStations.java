/*
 * Shows the list of radio stations in a vertical RecyclerView and hands a tapped station's
 * position to the player screen. The station list lives in the shared Global.mRadioObjects, so
 * MainActivity and the player read the same entries that this list shows. A LoadJSON task reads
 * the station JSON off the main thread, parses it on the main thread and replaces both the shared
 * list and the adapter's contents. A tap stores the position in Global, sets RadioPlay.playflag
 * and brings MainActivity back to the front with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.jalrono.socaradio;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.utils.Helper;
import com.utils.JSONfunction;
import com.utils.RadioObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioPlayStations extends Fragment {
    private RadioItemAdapter mRadioItemAdapter;
    private RecyclerView mRadioList;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_radioplaylist, container, false);
        MainActivity.startAppAd.showAd();
        mRadioList = rootView.findViewById(R.id.radiolist);
        // The task starts before the adapter is created a few lines below, but onPostExecute runs
        // on the main thread only after this method returns, so mRadioItemAdapter is set by the
        // time it is used.
        new LoadJSON().execute();
        // Gives the shared list a non-null empty value until LoadJSON replaces it, so readers of
        // Global never see null.
        if (Global.mRadioObjects == null) {
            Global.mRadioObjects = new ArrayList<RadioObject>();
        }
        if (mRadioItemAdapter == null) {
            mRadioItemAdapter = new RadioItemAdapter(getActivity());
        }
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        mRadioList.setLayoutManager(mLayoutManager);
        mRadioList.setHasFixedSize(true);
        mRadioList.setAdapter(mRadioItemAdapter);
        mRadioItemAdapter.setOnItemClickListener(new RadioItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // The position matches the index in Global.mRadioObjects because LoadJSON builds
                // that list in JSON array order.
                Global.mRadioPosition = position;
                RadioPlay.playflag = true;
                Intent myIntent = new Intent(view.getContext(), MainActivity.class);
                // CLEAR_TOP finishes any activities stacked above an existing MainActivity instead
                // of adding a second copy.
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(myIntent);

            }
        });
        return rootView;
    }
    private class LoadJSON extends AsyncTask<Void, Void, Void> {
        private JSONObject obj;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected Void doInBackground(Void... params) {

            // Only the asset source is read; when R.bool.online_json is true nothing is loaded,
            // obj stays null and onPostExecute leaves the list as it is.
            String mJSONPATH = getResources().getString(R.string.json_path);
            if (!getResources().getBoolean(R.bool.online_json)) {
                obj = JSONfunction.getJSONFromAsset(getActivity(), mJSONPATH);
            }
            return null;
        }
        protected void onPostExecute(Void result) {
            if (obj != null) {
                ArrayList<RadioObject> tmpRadioObjects = new ArrayList<RadioObject>();
                try {
                    JSONArray m_jArry = obj.getJSONArray(Helper.KEY_CATEGORY);
                    for (int i = 0; i < m_jArry.length(); i++) {
                        JSONObject jo_inside = m_jArry.getJSONObject(i);
                        // Each station's id is its array index i, so ids run 0, 1, 2… in the same
                        // order as list positions.
                        RadioObject radio = new RadioObject(i, jo_inside.getString(Helper.KEY_NAME), jo_inside.getString(Helper.KEY_STREAM_URL), Helper.KEY_CATEGORY);
                        tmpRadioObjects.add(radio);
                    }
                    // The shared list and the adapter are replaced only after every entry parses;
                    // a JSONException on any entry leaves both unchanged.
                    Global.mRadioObjects = tmpRadioObjects;
                    mRadioItemAdapter.ResetList(Global.mRadioObjects);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

}
