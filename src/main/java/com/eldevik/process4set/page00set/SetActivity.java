/*
 * Shows the settings list built from SetActivityModel and acts on each row. Personal info,
 * password and about open their own screens, the coach switch stores and uploads a setting, and
 * logout ends the session. onCreate wires the ListView once, while onResume builds a fresh model
 * and adapter. ItemAdapter and onItemClick both index into model.itemList, so they rely on the
 * list the adapter was given. Logout clears the account's preferences and local tables, then
 * restarts at the login screen with a cleared task.
 */
package com.eldevik.process4set.page00set;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.process0login.page1login.LoginActivity;
import com.eldevik.process4set.page01information.SetInformationActivity;
import com.eldevik.process4set.page02password.SetPasswordActivity;
import com.eldevik.process4set.page03about.SetAboutActivity;
import com.eldevik.syncmodel.CookieRequest;
import com.eldevik.syncmodel.LogoutSync;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.syncmodel.datasync.SetSettingSync;
import com.eldevik.wecoachData.EditStrengthSetting;
import com.eldevik.wecoachData.EditUserinfo;
import com.eldevik.wecoachData.StrengthDatabase;
import com.eldevik.wecoachSDK.Storage;

/**
 * The settings tab: personal info, the voice coach switch, password, logout and about.
 */
public class SetActivity extends GroundActivity implements AdapterView.OnItemClickListener,
        SetSettingSync.SetSettingSyncInterface {

    /**
     * Replaced on every onResume; the adapter and the click handler both read its itemList.
     */
    private SetActivityModel model;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_set);
        listView = (ListView) findViewById(R.id.SetInfoListView);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The model and adapter are built here rather than in onCreate, so coming back from a
        // sub-page such as personal info reads the values again.
        model = new SetActivityModel(this);
        listView.setAdapter(new ItemAdapter());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are told apart by their display name, so these strings must match the names the
        // model gives its rows exactly. A name with no branch, such as the switch row's, does
        // nothing.
        String name = model.itemList.get(position).itemName;
        if ("个人信息".equals(name)) {
            startActivity(new Intent(this, SetInformationActivity.class));
        } else if ("修改密码".equals(name)) {
            startActivity(new Intent(this, SetPasswordActivity.class));
        } else if ("账号登出".equals(name)) {
            logout();
        } else if ("关于".equals(name)) {
            startActivity(new Intent(this, SetAboutActivity.class));
        }
    }

    /** Stores the voice coach switch, marks it for upload and uploads it. */
    private void setCoach(int coach) {
        // The model's value is read back and written to UserinfoPref with the upload mark set to
        // 0, so the stored setting is marked as pending.
        model.setUserinfoCoach(coach);
        SharedPreferences userinfoPref = getSharedPreferences("UserinfoPref", Context.MODE_PRIVATE);
        EditStrengthSetting setting = new EditStrengthSetting(userinfoPref);
        setting.setCoach(model.getUserinfoCoach());
        setting.setIsSettingUpload(0);
        setting.store(userinfoPref);
        // The request is built after store, so it is formed once the preference is written. A null
        // request means nothing is queued and the mark stays 0.
        CookieRequest request = new SetSettingSync(this).getSetSettingSync(this);
        if (request != null) {
            MyApp.get().getRequestQueue().add(request);
        }
    }

    @Override
    public void onSetSettingSyncFinished(int error) {
    }

    /** Ends the session, forgets the account's data here and returns to the login screen. */
    private void logout() {
        // The logout request is queued but not awaited, so the local cleanup below runs at once.
        // The toast uses the application context because this activity may have finished by the
        // time the answer arrives.
        MyApp.get().getRequestQueue().add(new LogoutSync(new LogoutSync.LogoutModelInterface() {
            @Override
            public void showWarnInfo(String warnInfo) {
                Toast.makeText(getApplicationContext(), warnInfo, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void dismissDialog() {
            }
        }).getLogoutModel());
        SharedPreferences userinfoPref = getSharedPreferences("UserinfoPref", Context.MODE_PRIVATE);
        // commit rather than apply writes synchronously, so the preferences are empty before the
        // login screen starts.
        userinfoPref.edit().clear().commit();
        getSharedPreferences("CursorPref", Context.MODE_PRIVATE).edit().clear().commit();
        getSharedPreferences("SyncPref", Context.MODE_PRIVATE).edit().clear().commit();
        // Only the isLogin flag is reset in AccountPref; its other keys are kept.
        getSharedPreferences("AccountPref", Context.MODE_PRIVATE).edit().putInt("isLogin", 0).commit();
        // Built from UserinfoPref after it was cleared just above, so this step must stay after
        // the clear.
        Storage.commit(new EditUserinfo(userinfoPref));
        // the account's records and groups go too; the next account's come from the server
        SQLiteDatabase db = StrengthDatabase.get();
        db.delete("RecordPackage", null, null);
        db.delete("UserPublicPackageSummary", null, null);
        db.delete("UserCustomPackageSummary", null, null);
        // Only PlanPackage rows whose shipPlan is "0" are deleted; rows with any other shipPlan
        // stay.
        db.delete("PlanPackage", "shipPlan=?", new String[]{"0"});
        // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the login screen
        // does not return here.
        startActivity(new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return model.itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return model.itemList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Covers the four row types 0 to 3. getItemViewType must stay in that range, and a
            // convertView is only handed back for a row of the same type.
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            return model.itemList.get(position).type;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only personal info (1) and plain rows (3) take list clicks. The spacer takes none,
            // and the switch row handles its own toggle.
            return model.itemList.get(position).type == 1 || model.itemList.get(position).type == 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SetActivityItemModel item = model.itemList.get(position);
            // Spacers carry no data, so a recycled one is returned unchanged.
            if (item.type == 0) {
                return convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.activity_set_listitem_single_color, parent, false);
            }
            View row = convertView != null ? convertView : getLayoutInflater().inflate(
                    item.type == 2 ? R.layout.activity_set_listitem_set : R.layout.activity_set_listitem_left_text, parent, false);
            ((ImageView) row.findViewById(R.id.icon)).setImageDrawable(item.icon);
            ((TextView) row.findViewById(R.id.textView)).setText(item.itemName);
            if (item.type == 2) {
                ToggleButton toggle = (ToggleButton) row.findViewById(R.id.toggleButton);
                // The old listener is removed before setChecked. Otherwise rebinding a recycled
                // row would fire setCoach and upload an unchanged value.
                toggle.setOnCheckedChangeListener(null);
                toggle.setChecked(model.getUserinfoCoach() != 0);
                toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each change is stored and uploaded at once: checked gives 1, unchecked
                        // gives 0.
                        setCoach(isChecked ? 1 : 0);
                    }
                });
            } else {
                ((TextView) row.findViewById(R.id.rightText)).setText(item.userName == null ? "" : item.userName);
            }
            return row;
        }
    }
}
