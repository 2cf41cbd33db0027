/*
 * Fills the local tables from two bundled asset files when this screen is created. It reads
 * Action.json and then ActionError.json as text and hands each string to the matching
 * SqliteBuilder parser.
 */
package com.eldevik.wecoachDataInit;

import android.app.Activity;
import android.os.Bundle;

import com.eldevik.kcoach.R;
import com.eldevik.kcoach.WecoachLog;

import java.io.IOException;
import java.io.InputStream;

public class SqliteActivity extends Activity {

    private static final String TAG = SqliteActivity.class.getName();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sqlite);
        initWecoachSqlite();
    }

    private void initWecoachSqlite() {
        WecoachLog.i(TAG, "initWecoachSqlite");


        String fileNameAction="Action.json";
        String jsonStringAction=getFileString(fileNameAction);
        SqliteBuilder.parseActionJson(jsonStringAction);

        // Actions are parsed first because parseActionErrorJson keeps only the errors whose
        // shipAction finds an already stored Action.
        String fileNameActionError="ActionError.json";
        String jsonStringActionError=getFileString(fileNameActionError);
        SqliteBuilder.parseActionErrorJson(jsonStringActionError);
    }

    /**
     * Returns "" when the asset cannot be opened or read. The parser then fails on that text and
     * passes on an empty list.
     */
    private String getFileString(String fileName){
        String res = "";
        try {
            InputStream in=getResources().getAssets().open(fileName);
            res= SqliteBuilder.getStreamString(in);
            in.close();
        } catch (IOException e){
            e.printStackTrace();
        }
        return res;
    }

}
