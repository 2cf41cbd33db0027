/*
 * Builds one sync request that sends every record still marked not uploaded and carries the last
 * sync time kept in the "SyncPref" preferences. The server answers with its own sync time and the
 * records changed since then. On success the sent records are marked uploaded, each received
 * record not already stored is inserted, and the new sync time is saved. Every outcome reaches the
 * caller as a single result code through RecordPackageSyncInterface.
 */
package com.eldevik.syncmodel.datasync;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.eldevik.syncmodel.CookieRequest;
import com.eldevik.syncmodel.ModelConsts;
import com.eldevik.wecoachData.RecordPackage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request both ways: uploads the records waiting for upload and stores the records the server
 * changed since the last sync (their detail files stay in cloud storage until opened).
 */
public class RecordPackageSync {
    /**
     * Endpoint the request body is posted to.
     */
    private static final String URL = "https://sync-server.example:8077/kcoach/sync_record/";

    /**
     * Receives the outcome of one request as a result code; the meaning of each code is listed
     * beside the success branch.
     */
    public interface RecordPackageSyncInterface {
        void onRecordPackageSyncFinished(int resultCode);
    }

    /**
     * Set once in the constructor; each branch of both listeners reports exactly one code through
     * it.
     */
    RecordPackageSyncInterface mCallback;

    public RecordPackageSync(RecordPackageSyncInterface callback) {
        mCallback = callback;
    }

    /**
     * Builds and returns the request. The pending list is read now, so a record queued after this
     * call waits for the next sync. The same list is reused in the response, so only records
     * actually sent get marked uploaded.
     */
    public CookieRequest getRecordPackageSync(Context context) {
        final SharedPreferences syncPreferences = context.getSharedPreferences("SyncPref", Context.MODE_PRIVATE);
        final List<RecordPackage> pending = RecordPackage.selectByIsupload(0);
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();
        for (RecordPackage record : pending) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("record_id", record.getRecordPackageId());
            map.put("record_type", record.getRecordPackageType());
            map.put("record_name", record.getRecordPackageName());
            map.put("record_time", record.getRecordPackageTime());
            map.put("duration", record.getRecordPackageDuration());
            map.put("heat", record.getRecordPackageHeat());
            map.put("achieve_ratio", record.getRecordPackageAchieveration());
            records.add(map);
        }
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        // The first sync has no stored time and sends 0, which asks the server for every record.
        paramsMap.put("syn_time", syncPreferences.getInt("recordSyncTime", 0));
        paramsMap.put("records", records);

        // JSONObject wraps the nested list of maps as a JSON array of objects, one per pending
        // record.
        return new CookieRequest(URL, new JSONObject(paramsMap), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A response without the error number falls back to 1 and is reported as code
                    // 1.
                    int errno = response.optInt(ModelConsts.RESPONSE_ERROR_NUMBER, 1);
                    if (errno == 0) {
                        // A missing sync time throws here and gives code 4, before any record is
                        // marked or the saved time changes.
                        int syn_time = response.getInt("syn_time");
                        for (RecordPackage record : pending) {
                            record.setRecordPackageIsupload(1);
                            record.update();
                        }
                        JSONArray received = response.getJSONArray("records");
                        for (int i = 0; i < received.length(); i++) {
                            JSONObject json = received.getJSONObject(i);
                            // A record whose id is already stored is skipped, not overwritten, so
                            // records received twice are harmless.
                            if (RecordPackage.selectById(json.getInt("record_id")) != null) {
                                continue;
                            }
                            RecordPackage record = new RecordPackage();
                            record.setRecordPackageId(json.getInt("record_id"));
                            record.setRecordPackageType(json.getInt("record_type"));
                            record.setRecordPackageName(json.getString("record_name"));
                            record.setRecordPackageTime(json.getInt("record_time"));
                            record.setRecordPackageDuration(json.getInt("duration"));
                            record.setRecordPackageHeat(json.getInt("heat"));
                            record.setRecordPackageAchieveration((float) json.getDouble("achieve_ratio"));
                            // Received records are flagged uploaded and stored in the cloud so
                            // they are never sent back to the server.
                            record.setRecordPackageIsupload(1);
                            record.setRecordPackageIsossupload(1);
                            record.insert();
                        }
                        // The server's time is saved only after every received record is handled;
                        // apply writes it in the background.
                        syncPreferences.edit().putInt("recordSyncTime", syn_time).apply();
                        // Callback codes: 0 success, 1 and 2 from the server, 3 network, 4 bad JSON,
                        // 5 any other errno.
                        mCallback.onRecordPackageSyncFinished(0);
                    } else if (errno == 1 || errno == 2) {
                        // Server errors leave the saved time and the upload flags unchanged, so
                        // the next sync sends the same records again.
                        mCallback.onRecordPackageSyncFinished(errno);
                    } else {
                        mCallback.onRecordPackageSyncFinished(5);
                    }
                } catch (JSONException e) {
                    // A missing or mistyped field anywhere in the response ends up here.
                    mCallback.onRecordPackageSyncFinished(4);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Called for any VolleyError, such as no connection or a timeout, and nothing
                // local changes.
                mCallback.onRecordPackageSyncFinished(3);
            }
        });
    }
}
