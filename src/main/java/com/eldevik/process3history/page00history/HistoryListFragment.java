/*
 * Shows the day-grouped history list. onCreateView inflates the list and creates the dialog, then
 * refreshData builds a HistoryModel and a new HistoryAdapter from its record list. refreshData
 * does nothing until the view exists, so HistoryActivity can call it before the fragment has been
 * shown. The dialog is shown and dismissed only through dialogHandler, and the sync callback posts
 * DISMISS_DIALOG to it.
 */
package com.eldevik.process3history.page00history;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.eldevik.kcoach.R;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.syncmodel.datasync.RecordPackageSync;

public class HistoryListFragment extends Fragment implements RecordPackageSync.RecordPackageSyncInterface {
    private ListView contentListView;
    private ProgressDialog initDataDialog;
    private static final int SHOW_DIALOG = 1;
    private static final int DISMISS_DIALOG = 2;
    private Context context;
    /**
     * Bound to the thread that creates the fragment, so dialog calls sent from the sync callback
     * run on that thread.
     */
    Handler dialogHandler = new Handler() {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case SHOW_DIALOG:
                    initDataDialog.setMessage("正在更新数据，请稍候");
                    initDataDialog.setCancelable(false);
                    initDataDialog.show();
                    break;
                case DISMISS_DIALOG:
                    initDataDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    public HistoryListFragment() {
        // Uses the application context by default, so refreshData has a context even if setContext
        // is never called; HistoryActivity replaces it with itself.
        this.context = MyApp.get();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.history_list_fragment, container, false);
        contentListView = (ListView) fragmentView.findViewById(R.id.contentListView);
        // Created before refreshData so that dialogHandler has a dialog to act on once the view
        // exists.
        initDataDialog = new ProgressDialog(getActivity());
        refreshData();
        return fragmentView;
    }

    public void refreshData(){
        // A call made before onCreateView passes this check and has no effect. Each call sets a
        // fresh adapter, so the list shows the records the model returns at that moment.
        if(contentListView != null && context !=null){
            HistoryModel historyModel = new HistoryModel(context);
            HistoryAdapter adapter = new HistoryAdapter(context, historyModel.getRecordList());
            contentListView.setAdapter(adapter);
        }
    }

    @Override
    public void onRecordPackageSyncFinished(int resultCode) {
        // The dismiss goes through the handler instead of running directly, so it happens on the
        // handler's thread.
        Message message = new Message();
        message.what = DISMISS_DIALOG;
        dialogHandler.sendMessage(message);
    }

    public void setContext(Context context){
        this.context = context;
    }
}
