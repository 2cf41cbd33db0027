/*
 * Loads the stored user info into the form. On save it writes the form back through Storage with
 * the upload mark at 0, queues the upload and closes. onSetUserinfoSyncFinished sets the mark to 1
 * only on error 0. It re-reads Storage rather than the form, since the screen may already have
 * finished by then.
 */
package com.eldevik.process4set.page01information;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.syncmodel.CookieRequest;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.syncmodel.datasync.SetUserinfoSync;
import com.eldevik.wecoachData.EditUserinfo;
import com.eldevik.wecoachSDK.Storage;

/**
 * Personal info: nickname, gender, height, weight and birthday. Saving stores them, marks them for
 * upload and uploads them; a successful upload clears the mark.
 */
public class SetInformationActivity extends GroundActivity implements SetUserinfoSync.SetUserinfoSyncInterface {

    private EditText nickname;
    private EditText height;
    private EditText weight;
    private EditText birthday;
    private RadioGroup gender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_set_information);
        nickname = (EditText) findViewById(R.id.setTextName);
        height = (EditText) findViewById(R.id.editTextUsername);
        weight = (EditText) findViewById(R.id.editTextPassword);
        birthday = (EditText) findViewById(R.id.SetDescription);
        gender = (RadioGroup) findViewById(R.id.dialogLayout);
        EditUserinfo info = Storage.getUserinfo();
        nickname.setText(info.getNickName());
        height.setText(String.valueOf(info.getHeight()));
        weight.setText(String.valueOf(info.getWeight()));
        birthday.setText(info.getBirthday());
        // Gender 1 checks status2 and any other value checks status1. save maps back the same way,
        // so a stored value other than 0 or 1 becomes 0 after saving.
        gender.check(info.getGender() == 1 ? R.id.status2 : R.id.status1);
        findViewById(R.id.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void save() {
        EditUserinfo info = Storage.getUserinfo();
        info.setNickName(nickname.getText().toString().trim());
        info.setGender(gender.getCheckedRadioButtonId() == R.id.status2 ? 1 : 0);
        // an empty height or weight keeps the stored one
        if (height.length() > 0) {
            info.setHeight(Integer.parseInt(height.getText().toString()));
        }
        if (weight.length() > 0) {
            info.setWeight(Integer.parseInt(weight.getText().toString()));
        }
        info.setBirthday(birthday.getText().toString().trim());
        // The mark is set before commit, so the new values are stored as pending. The request is
        // built only after the commit.
        info.setIsUserinfoUpload(0);
        Storage.commit(info);
        // The application is passed as context because this activity finishes right after queuing.
        CookieRequest request = new SetUserinfoSync(this).getSetUserinfoSync(MyApp.get());
        if (request != null) {
            MyApp.get().getRequestQueue().add(request);
        }
        finish();
    }

    @Override
    public void onSetUserinfoSyncFinished(int error) {
        // Any non-zero error leaves the upload mark at 0.
        if (error == 0) {
            EditUserinfo info = Storage.getUserinfo();
            info.setIsUserinfoUpload(1);
            Storage.commit(info);
        }
    }
}
