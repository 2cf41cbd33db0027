/*
 * Shows the result of a free training from the model passed in the intent and offers three
 * buttons. Continue hands the same record package on to the action library and closes. Finish
 * shows a blocking dialog, queues a record sync on the app's request queue, and waits for
 * onRecordPackageSyncFinished, which starts the file uploads and closes the screen. Share draws
 * the window into a bitmap and opens the share dialog; progressDialog is set only by finish and
 * dismissed in the sync callback.
 */
package com.eldevik.process1sport.page07freefinish;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eldevik.jsonutils.OssUtil;
import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.R;
import com.eldevik.oss.OssRecordPackage;
import com.eldevik.process1sport.page04freeactionlibrary.FreeActionLibraryActivity;
import com.eldevik.process1sport.page06freesport.FreeSportActivityModel;
import com.eldevik.shareutil.sharedialog.shareDialogUtil;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.syncmodel.datasync.RecordPackageSync;
import com.eldevik.wecoachData.RecordPackage;

/**
 * The end of a free training: the counts, kcal and minutes. Continue picks another action for the
 * same record; finish syncs the records and their files; share sends a screenshot to WeChat.
 */
public class FreeFinishActivity extends GroundActivity implements View.OnClickListener,
        RecordPackageSync.RecordPackageSyncInterface, shareDialogUtil.shareDialogUtilInterface {

    private FreeSportActivityModel model;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_free_finish);
        // The model must be present under this key; every line below reads from it.
        model = getIntent().getParcelableExtra("aFreeSportActivityModel");
        int good = model.getGoodActionNum();
        int normal = model.getNormalActionNum();
        int bad = model.getBadActionNum();
        setText(R.id.FreeFinishTextViewTitle, model.getaAction().getActionName());
        // The total is the sum of the three grades, e.g. 5 good, 3 normal and 2 bad show 10.
        setText(R.id.freeFinishWholeNum, String.valueOf(good + normal + bad));
        setText(R.id.GoodActionNum, String.valueOf(good));
        setText(R.id.NormalActionNum, String.valueOf(normal));
        setText(R.id.BadActionNum, String.valueOf(bad));
        // Heat divided by 1000 is shown as kcal and duration in seconds divided by 60 as minutes,
        // each floored at 1: heat 2500 shows 2kcal, 800 shows 1kcal, and 150 s shows 2min.
        setText(R.id.FinishTextViewHeat, Math.max(1, model.getaRecordPackageOss().getRecordPackageHeat() / 1000) + "kcal");
        setText(R.id.FinishTextViewTime, Math.max(1, model.getaRecordPackageOss().getRecordPackageDuration() / 60) + "min");
        findViewById(R.id.FinishButtonContinue).setOnClickListener(this);
        findViewById(R.id.FinishButtonFinish).setOnClickListener(this);
        findViewById(R.id.FinishButtonShare).setOnClickListener(this);
    }

    private void setText(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.FinishButtonContinue:
                Bundle bundle = new Bundle();
                bundle.putParcelable("RecordPackageOss", model.getaRecordPackageOss());
                startActivity(new Intent(this, FreeActionLibraryActivity.class).putExtras(bundle));
                // Finishing here keeps back from the action library from returning to this result
                // screen.
                finish();
                break;
            case R.id.FinishButtonFinish:
                // Indeterminate and not cancelable, so the screen stays blocked until the sync
                // callback dismisses it.
                progressDialog = ProgressDialog.show(this, null, getString(R.string.app_loading), true, false);
                MyApp.get().getRequestQueue().add(new RecordPackageSync(this).getRecordPackageSync(MyApp.get()));
                break;
            case R.id.FinishButtonShare:
                View root = getWindow().getDecorView();
                // Each size is floored at 1 because createBitmap rejects a width or height of 0.
                Bitmap screen = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                        Bitmap.Config.ARGB_8888);
                // Renders the whole window as it is now into the bitmap, which goes to the share
                // dialog together with the launcher icon.
                root.draw(new android.graphics.Canvas(screen));
                Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                new shareDialogUtil(this).showShareDialog(this, this, "YOUR_WECHAT_APP_ID", "YOUR_WEIBO_APP_KEY", screen, icon);
                break;
            default:
                break;
        }
    }

    /** After the records, each detail file not yet in cloud storage is uploaded; then it closes. */
    @Override
    public void onRecordPackageSyncFinished(int resultCode) {
        // Only result code 0 starts uploads; any other code still dismisses the dialog and closes.
        if (resultCode == 0) {
            String account = getSharedPreferences("UserinfoPref", MODE_PRIVATE).getString("account", "");
            // Each record whose upload flag is 0 gets an asynchronous upload named by its id under
            // record/<date>/<account>/; an empty string stands for the account when none is saved.
            for (RecordPackage record : RecordPackage.selectByIsossupload(0)) {
                new OssRecordPackage().asyncOssRecordPackageUpload(String.valueOf(record.getRecordPackageId()),
                        "record/" + record.getDateStringForUpload() + "/" + account + "/",
                        OssUtil.STRENGTH_OSS_RECORDPACKAGE_DIR + "/");
            }
        }
        // The uploads above have only been started, so the screen closes without waiting for them.
        progressDialog.dismiss();
        finish();
    }

    /**
     * Cancelling the share needs no action here.
     */
    @Override
    public void onshareDialogUtilCancel() {
    }
}
