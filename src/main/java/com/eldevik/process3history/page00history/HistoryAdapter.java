/*
 * Turns a flat list of record packages into one list row per day. Each row has a date title and a
 * nested ListView backed by HistoryDayAdapter. The constructor groups neighbouring packages with
 * the same date string, so packages from one day form a single group only if the input is ordered
 * by date. When a package is tapped and its file exists under STRENGTH_OSS_RECORDPACKAGE_DIR,
 * RecordActivity opens with the package id as the file name. Otherwise a progress dialog appears
 * and OssRecordPackage downloads the file. The adapter's download callbacks close the dialog, then
 * either open the record or post a failure toast through uiHandler.
 */
package com.eldevik.process3history.page00history;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldevik.jsonutils.OssUtil;
import com.eldevik.kcoach.R;
import com.eldevik.oss.OssRecordPackage;
import com.eldevik.process3history.page01record.RecordActivity;
import com.eldevik.utils.fileutils.FileUtils;
import com.eldevik.wecoachData.EditUserinfo;
import com.eldevik.wecoachData.RecordPackage;
import com.eldevik.wecoachSDK.Storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter implements OssRecordPackage.OssDownloadInterface{
    private Context context;
    private LayoutInflater layoutInflater;
    private List<List<RecordPackage>> historyDayList;
    /**
     * Replaced on each download start and read by both download callbacks, so only the most
     * recently created dialog is ever dismissed.
     */
    private ProgressDialog progressDialog;

    /**
     * Bound to the thread that builds the adapter. The failure toast for message 1 is posted here,
     * so it shows on that thread whichever thread the callback came from.
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1:
                    Toast.makeText(context,"下载失败",Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    public HistoryAdapter(Context context, List<RecordPackage> recordPackageList) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        historyDayList = new ArrayList<>();

        // A new group starts only when an item's date differs from the one before it. For example,
        // dates A, A, B, A give [A, A], [B], [A].
        if(recordPackageList!=null && recordPackageList.size()>0){
            String lastDate = recordPackageList.get(0).getDateString();
            List<RecordPackage> day = new ArrayList<>();

            for(RecordPackage item : recordPackageList){
                if(!item.getDateString().equals(lastDate)){
                    historyDayList.add(day);
                    lastDate = item.getDateString();
                    day = new ArrayList<>();
                }
                day.add(item);
            }
            // The loop never closes the last group, so it is added here; for any non-empty input
            // it holds at least one item.
            if(day.size()>0){
                historyDayList.add(day);
            }
        }
    }

    @Override
    public int getCount() {
        return historyDayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final List<RecordPackage> dayItemList = historyDayList.get(position);

        if (convertView == null) {
            // 初始化 convertView
            convertView = layoutInflater.inflate(R.layout.history_detail_day,null);
            // 初始化 viewHolder
            viewHolder = new ViewHolder();
            // 日期项
            viewHolder.weekTitle = (TextView) convertView.findViewById(R.id.weekTitle);
            // 其他
            viewHolder.dayListView = (ListView) convertView.findViewById(R.id.historyDetailDayListView);

            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        /* -- 获取数据 -- */
        // 日期项内容
        viewHolder.weekTitle.setText(dayItemList.get(0).getDateString());
        // 其他内容
        final HistoryDayAdapter historyDayAdapter = new HistoryDayAdapter(dayItemList, layoutInflater);
        viewHolder.dayListView.setAdapter(historyDayAdapter);
        viewHolder.dayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecordPackage selectedRecordPackage = historyDayAdapter.getItem(position);
                EditUserinfo aEditUserinfo = Storage.getUserinfo();
                String fileName = ""+selectedRecordPackage.getRecordPackageId();
                String StrFiles = OssUtil.STRENGTH_OSS_RECORDPACKAGE_DIR+"/"+fileName;
                File newFiles = new File(StrFiles);

                // Before a download starts, the copy that FileUtils reads by this name is deleted
                // if its content is null or empty.
                if(! newFiles.exists()){
                    try {
                        String fileContent = FileUtils.readFile(fileName,context);
                        if(fileContent == null || fileContent.length() ==0)
                            FileUtils.deleteFile(context, fileName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("正在下载，请稍候");
                    progressDialog.show();
                    // The remote path is record/<package date>/<account>/, with the account taken
                    // from the stored user info; this adapter receives the result callbacks.
                    new OssRecordPackage(HistoryAdapter.this,context).syncOssRecordPackageDownload(
                            ""+selectedRecordPackage.getRecordPackageId(),
                            "record/" + selectedRecordPackage.getRecordPackageDate() + "/" + aEditUserinfo.getAccount() + "/",
                            OssUtil.STRENGTH_OSS_RECORDPACKAGE_DIR + "/");
                } else {
                    startRecordActivity(fileName);
                }

            }
        });
        // Runs after the adapter is set so the nested list is tall enough for all its rows inside
        // the outer row.
        setListViewHeightBasedOnChildren(viewHolder.dayListView);
        return convertView;
    }

    /**
     * Measures each child with unspecified size and adds one divider for each gap between rows.
     * For example, three 120 px rows with a 2 px divider give 360 + 2 × 2 = 364 px.
     */
    private void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            if(listItem!=null){
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    /**
     * Reads the file by name through FileUtils. RecordActivity opens only if the content is
     * non-empty; otherwise the failure toast is posted. FLAG_ACTIVITY_NEW_TASK allows the start
     * from a context that is not an activity.
     */
    private void startRecordActivity(String fileName) {
        String fileContent = null;
        try {
            fileContent = FileUtils.readFile(fileName,context);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fileContent!=null && fileContent.length()>0) {
            Intent intent = new Intent(context, RecordActivity.class);
            intent.putExtra("fileName", fileName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            uiHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public void onDownloadSuccess(String fileName) {
        // The record opens only while the dialog is still showing, so a download that finishes
        // after the dialog was dismissed opens nothing.
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            startRecordActivity(fileName);
        }
    }

    @Override
    public void onDownloadFailure(String fileName) {
        if (progressDialog!=null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The failure toast is posted even when no dialog was showing.
        uiHandler.sendEmptyMessage(1);
    }

    private static class ViewHolder {
        TextView weekTitle;
        ListView dayListView;
    }
}
