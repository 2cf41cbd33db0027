/*
 * Builds a custom training package from actions the user picks one at a time, then saves and
 * uploads it. Each picked action comes back from ChosenActionActivity through onActivityResult and
 * is added to chosenActionList. The list adapter holds that same list, so the screen shows each
 * change after notifyDataSetChanged. Saving asks for a name, writes a summary row and the package
 * locally, builds the upload JSON, queues one server sync request and starts one OSS upload for
 * every summary not yet uploaded. Each of these asynchronous callbacks calls finishOneUpload,
 * which closes the progress dialog and finishes with RESULT_OK once all have reported.
 */
package com.eldevik.process2plan.page06custompackage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.httpcode.Httpcode;
import com.eldevik.jsonutils.InsertCustomPlanPackageByList;
import com.eldevik.jsonutils.OssUtil;
import com.eldevik.jsonutils.UserCustomJsonBuilder;
import com.eldevik.kcoach.R;
import com.eldevik.kcoach.WecoachLog;
import com.eldevik.library.sdk.widgets.DialogUtil;
import com.eldevik.oss.OssUserCustomPackageSummary;
import com.eldevik.syncmodel.CookieRequest;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.syncmodel.SetCustomGroupSync;
import com.eldevik.utils.PlanCalculate;
import com.eldevik.wecoachData.ChosenAction;
import com.eldevik.wecoachData.UserCustomPackageSummary;

import java.util.ArrayList;
import java.util.List;

public class CustomPackageActivity extends Activity implements View.OnClickListener,
        SetCustomGroupSync.SetCustomGroupSyncInterface,
        OssUserCustomPackageSummary.OssUserCustomPackageSummaryInterface,
        AdapterView.OnItemLongClickListener{
    private static final String TAG = CustomPackageActivity.class.getName();
    private CustomPackageAdapter mAdapter;
    private AlertDialog aAlertDialog;
    private String CustomPackageName;
    /**
     * The same list instance is handed to CustomPackageAdapter, so additions in onActivityResult
     * and removals in the long-click dialog change what the ListView shows.
     */
    private List<ChosenAction> chosenActionList = new ArrayList<ChosenAction>();
    private ProgressDialog initDataDialog;
    /**
     * Completion counter for a save: the Okay handler sets it so that it reaches 2 on the last
     * expected callback, and finishOneUpload raises it by one per callback.
     */
    private int finishFlag = 0;
    private ListView contentListview;
    private TextView addButton;
    /**
     * Message codes that dialogHandler switches on to show or dismiss initDataDialog.
     */
    private static final int SHOW_DIALOG = 1;
    private static final int DISMISS_DIALOG = 2;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_custom_package);
    initDataDialog = new ProgressDialog(this);
    // The add button sits in a list footer, so it always stays below the last action row however
    // many actions are added.
    View mFooterView = getLayoutInflater().inflate(R.layout.item_view_add_action_footer, null);
    addButton = (TextView) mFooterView.findViewById(R.id.tv_add_action);
    contentListview = (ListView) findViewById(R.id.contentListView);
    contentListview.addFooterView(mFooterView);
    addButton.setOnClickListener(this);
    initTopBar();
    initContentListView();
}
    /**
     * The handler is created with the activity on the thread that builds it, so messages sent from
     * the upload callbacks still reach the progress dialog on that thread.
     */
    Handler dialogHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what ){
                //显示dialog的function
                case SHOW_DIALOG:
                    initDataDialog.setMessage("正在更新数据，请稍候");
                    initDataDialog.setCancelable(false);
                    initDataDialog.show();
                    break;
                //dismiss dialog的function
                case DISMISS_DIALOG:
                    initDataDialog.dismiss();
                    break;
            }
        }
    };

    private void initTopBar(){
        findViewById(R.id.back_Button).setOnClickListener(this);
        TextView actionBtn = (TextView)findViewById(R.id.actionButton);
        actionBtn.setOnClickListener(this);
        actionBtn.setText("");
        // The top-bar action button shows only a save icon, with its text cleared.
        actionBtn.setBackgroundResource(R.drawable.icon_custom_save);
        actionBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.back_Button:
                onBackPressed();
                break;
            case R.id.actionButton:
                // A package cannot be saved with no actions; the user gets a toast instead of the
                // name dialog.
                if(chosenActionList.size() > 0){
                    setNameDialoge();
                }else{
                    toastShower(getString(R.string.plan_training_library_empty));
                }
                break;
            case R.id.tv_add_action:
                // Request code 9004 is the one onActivityResult checks for to read back the chosen
                // action.
                this.startActivityForResult(new Intent(this, ChosenActionActivity.class), 9004);
                break;
            default:
                break;
        }
    }

    /**
     * The Cancel and Okay buttons belong to the custom view, not to the dialog, so they dismiss
     * aAlertDialog themselves. That field is assigned at the end of this method, before the dialog
     * is shown and the user can press anything.
     */
    private void setNameDialoge() {

        View userView = this.getLayoutInflater().inflate(R.layout.dialogue_plan_name, null);
        userView.setBackgroundColor(Color.WHITE);
        final EditText edit = (EditText) userView.findViewById(R.id.edittext);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View dialogue_title = inflater.inflate(R.layout.dialogue_title, null);
        TextView textTitle = (TextView) dialogue_title.findViewById(R.id.diglogueTextTitle);
        textTitle.setText(R.string.plan_custom_plan_name_input);
        builder.setCustomTitle(dialogue_title);

        Button Cancel = (Button) userView.findViewById(R.id.ButtonCancel);
        Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aAlertDialog.dismiss();
            }
        });
        Button Okay = (Button) userView.findViewById(R.id.ButtonOkay);
        Okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String aString = edit.getText().toString();
                // The checks run in order: empty, longer than 20 characters, then
                // Httpcode.isUserNameValid. The first failing check shows a message and leaves the
                // name dialog open so the user can try again.
                if (aString.equals("")) {
                    DialogUtil.getSingleTextViewDialog(CustomPackageActivity.this, R.string.plan_custom_plan_name_empty,
                            R.string.plan_custom_plan_name_input).show();
                }else if(aString.length() > 20){
                    DialogUtil.getSingleTextViewDialog(CustomPackageActivity.this, R.string.plan_custom_plan_name_too_long,
                            R.string.plan_custom_plan_name_input).show();
                }else if(!Httpcode.isUserNameValid(aString)){
                    Toast.makeText(CustomPackageActivity.this,
                            "昵称只能含有中文、数字、英文字母或下划线",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The progress dialog is requested before the local database and file writes
                    // that follow.
                    Message msg1 = new Message();
                    msg1.what = SHOW_DIALOG;
                    msg1.setTarget(dialogHandler);
                    msg1.sendToTarget();
                    CustomPackageName = edit.getText().toString();
                    aAlertDialog.dismiss();

                    // The package's id also becomes the summary id, so the summary row and the
                    // stored package refer to each other by the same value.
                    InsertCustomPlanPackageByList aInsertCustomPlanPackage = new InsertCustomPlanPackageByList(CustomPackageName, chosenActionList);

                    //将自定义计划插到summary数据库中
                    UserCustomPackageSummary aUserCustomPackageSummary = new UserCustomPackageSummary();
                    aUserCustomPackageSummary.setSummaryId(aInsertCustomPlanPackage.getPlanPackageId());
                    // A new summary starts with all three flags at 0, so it is among the rows
                    // selected by selectByIsossupload(0) below and by selectByIsupload(0) in the
                    // sync callback.
                    aUserCustomPackageSummary.setSummaryIsdelete(0);
                    aUserCustomPackageSummary.setSummaryIsossupload(0);
                    aUserCustomPackageSummary.setSummaryIsupload(0);
                    aUserCustomPackageSummary.setSummaryName(CustomPackageName);
                    // Heat is computed from the duration set on the line above, so that line has
                    // to run first.
                    aUserCustomPackageSummary.setSummaryDuration(PlanCalculate.calculateDuration(chosenActionList));
                    aUserCustomPackageSummary.setSummaryHeat(PlanCalculate.calculateCal(aUserCustomPackageSummary.getSummaryDuration(), chosenActionList));
                    aUserCustomPackageSummary.insert();

                    //将自定义计划插入到本地
                    aInsertCustomPlanPackage.CurrentPlanPackage.setPlanPackageDuration(aUserCustomPackageSummary.getSummaryDuration());
                    aInsertCustomPlanPackage.CurrentPlanPackage.setPlanPackageHeat(aUserCustomPackageSummary.getSummaryHeat());
                    aInsertCustomPlanPackage.store();

                    //重新生成自定义计划上传文件
                    UserCustomJsonBuilder.createUserCustomPackageJson(aInsertCustomPlanPackage.CurrentPlanPackage, chosenActionList);
                    //同步到服务器
                    SetCustomGroupSync aSetCustomGroupSync = new SetCustomGroupSync(CustomPackageActivity.this);
                    // The sync result arrives in OnSetCustomGroupSyncInterfaceFinished, which
                    // counts as one completion in finishOneUpload.
                    CookieRequest jsonObjectRequest1 = aSetCustomGroupSync.getSetCustomGroupSync(MyApp.get().getApplicationContext());
                    MyApp.get().getRequestQueue().add(jsonObjectRequest1);
                    //遍历OSS中没有上传的packageSummary文件并全部重新上传
                    String account = MyApp.get().getSharedPreferences("UserinfoPref", Context.MODE_PRIVATE).getString("account", "");
                    List<UserCustomPackageSummary> UserCustomPackageSummaryList = UserCustomPackageSummary.selectByIsossupload(0);
                    // The screen closes when the count reaches 2, after the sync and every upload.
                    finishFlag = 1 - UserCustomPackageSummaryList.size();
                    for(UserCustomPackageSummary aUserCustomPackageSummary1:UserCustomPackageSummaryList){
                        OssUserCustomPackageSummary aOssUserCustomPackageSummary = new OssUserCustomPackageSummary(CustomPackageActivity.this);
                        // The summary id, turned into a string, is passed along with the remote
                        // folder and the OSS directory, one upload per pending summary.
                        aOssUserCustomPackageSummary.asyncUserCustomPackageSummaryJsonUpload(aUserCustomPackageSummary1.getSummaryId() + "", "customgroup/" + account + "/",
                                OssUtil.STRENGTH_OSS_USERCUSTOMPLANPACKAGE_DIR + "/");
                    }
                }
            }
        });
        //添加AlertDialog.Builder对象的create()方法创建AlertDialog对象
        builder.setView(userView);
        aAlertDialog = builder.create();
        aAlertDialog.show();
    }

    private void initContentListView() {
        // The adapter gets the activity's list itself, not a copy.
        mAdapter = new CustomPackageAdapter(this, chosenActionList);
        contentListview.setAdapter(mAdapter);
        contentListview.setOnItemLongClickListener(this);
    }

    private void toastShower(String Str) {
        Toast.makeText(this, Str, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void OnSetCustomGroupSyncInterfaceFinished(int resultCode) {
        WecoachLog.e(TAG,""+ resultCode);
        if(resultCode == 0){
            List<UserCustomPackageSummary> UserCustomPackageSummaryList = UserCustomPackageSummary.selectByIsupload(0);
            for(int i = 0; i < UserCustomPackageSummaryList.size();i++){
                UserCustomPackageSummary aUserCustomPackageSummary = UserCustomPackageSummaryList.get(i);
                aUserCustomPackageSummary.setSummaryIsupload(1);
                aUserCustomPackageSummary.update();
            }
        }
        finishOneUpload();
    }

    /**
     * Counts upload completions from both the sync callback and the OSS callbacks, and closes the
     * screen once the count reaches 2. Completions after that only raise the count past 2 and do nothing.
     * The method is synchronized so the increment and the check stay together if callbacks arrive
     * on different threads.
     */
    private synchronized void finishOneUpload(){
        finishFlag++;
        if(finishFlag == 2){
            Message msg1 = new Message();
            msg1.what = DISMISS_DIALOG;
            msg1.setTarget(dialogHandler);
            msg1.sendToTarget();
            setResult(Activity.RESULT_OK);
            this.finish();
        }
    }

    @Override
    public void OnOssUserCustomPackageSummaryInterfaceFinished(int resultCode) {
        finishOneUpload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results for request 9004 are handled, and a missing action extra is
        // ignored.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 9004:
                    ChosenAction chosenAction = (ChosenAction) data.getSerializableExtra("chosen_action");
                    if(chosenAction != null){
                        chosenActionList.add(chosenAction);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The adapter returns the position as the id for action rows. The range check rejects any
        // id that is not an index into chosenActionList, so only action rows get the delete
        // dialog.
        int pos = -1;
        if (id >= 0 && id < chosenActionList.size()) {
            pos = (int) id;
        }
        if (pos >= 0) {
            DialogUtil.getSingleTextViewDialog(this, "删除动作",
                    "是否删除该动作？", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row removed is the position captured when the row was long-pressed.
                    chosenActionList.remove(position);
                    mAdapter.notifyDataSetChanged();
                }
            }, null).show();
        }
        // Returning false reports the long click as not consumed.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Leaving asks for confirmation only when picked actions would be lost. The confirm button
        // finishes without setting a result.
        if(chosenActionList.size() > 0){
            DialogUtil.getSingleTextViewDialog(this, R.string.dialog_warn_title, R.string.plan_training_library_back_warn_info, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }).show();
        }else {
            super.onBackPressed();
        }
    }
}
