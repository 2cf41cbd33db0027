/*
 * Prepares the app's local data at startup from bundled assets, driven by two values in the
 * "StrengthPref" preferences. isFirstIn selects the first-run branch, and appVersion tells later
 * runs whether the upgrade step still has to run. The first run copies the database, two speech
 * data files and the plan folder into the directories given by OssUtil. A stored 10000 makes a
 * later run recopy a missing database and run doLogout for a signed-in user. The remaining helpers
 * copy asset files and folders, delete recursively, and merge ActionError.json into stored records
 * by id.
 */
package com.eldevik.wecoachDataInit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.eldevik.jsonutils.InsertPlan;
import com.eldevik.jsonutils.OssUtil;
import com.eldevik.kcoach.GroundActivity;
import com.eldevik.kcoach.WecoachLog;
import com.eldevik.syncmodel.CookieRequest;
import com.eldevik.syncmodel.LogoutSync;
import com.eldevik.syncmodel.MyApp;
import com.eldevik.wecoachData.Action;
import com.eldevik.wecoachData.ActionError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqliteIniter {

    /**
     * Used both as the asset name and as the file name written under the database directory.
     */
    public static final String DB_NAME="Strength2.db";
    public static final String PRE_DB_NAME="Strength.db";

    public static final String BAIDUOS1_NAME="bd_etts_ch_speech_famale.dat";
    public static final String BAIDUOS3_NAME="bd_etts_ch_text.dat";

    /**
     * A buffer of this size is allocated for each copyFile call and for each copied folder entry,
     * so each one holds about 400 KB while it runs.
     */
    private static final int BUFFER_SIZE = 400000; // 缓冲器大小


    /**
     * First run: copies the database and speech files if the database file is absent, copies the
     * plan folder if it is absent, then stores appVersion 10003 unless the database copy failed.
     * Later runs with appVersion 10000,
     * or with no stored value, copy only a missing database, log the user out and store 10003.
     */
    public static void initWecoachData(Context context){
        SharedPreferences strengthPreferences = context.getSharedPreferences("StrengthPref", 0);
        // isFirstIn is cleared and applied before any copying. If the app crashes mid-copy, the
        // next start takes the else branch, where the missing appVersion reads as 10000 and the
        // database is copied again.
        if(strengthPreferences.getBoolean("isFirstIn", true)){
            SharedPreferences.Editor editor = strengthPreferences.edit();
            editor.putBoolean("isFirstIn", false);
            editor.apply();
            //copy database from assets
            String dbdir=OssUtil.STRENGTH_DATABASE_DIR;
            File dbdirFile=new File(dbdir);
            // mkdir creates only the last directory, so the parent of the database directory must
            // already exist.
            if ((!dbdirFile.exists()) && (!dbdirFile.isDirectory())) {
                dbdirFile.mkdir();
            }
            String dbfile=dbdir+"/"+ DB_NAME;
            boolean isDbCopied=true;
            // The speech files are copied only together with a missing database. If the database
            // exists but the speech files do not, nothing here copies them.
            if(!new File(dbfile).exists()){
                isDbCopied=copyFile(context, DB_NAME,dbfile);
                copyFile(context, BAIDUOS1_NAME,dbdir+"/"+BAIDUOS1_NAME);

                copyFile(context, BAIDUOS3_NAME,dbdir+"/"+BAIDUOS3_NAME);
            }
            //copy firstplan json from assets
            String PlanJsonfile=OssUtil.STRENGTH_OSS_PLAN_DIR;
            // The plan folder is checked on its own, so it is copied on the first run even when
            // the database already exists.
            if(!new File(PlanJsonfile).exists()){
                copyFolder(context,"plan",PlanJsonfile);
            }

            // Without the database, appVersion stays unset, so the next start copies it again.
            if(isDbCopied){
                int appVersion=10003;
                editor.putInt("appVersion", appVersion);
                editor.apply();
            }
        }else{
            // A missing appVersion defaults to 10000, so an install where it was never written
            // takes the upgrade path.
            int appVersion=strengthPreferences.getInt("appVersion", 10000);
            if(appVersion==10000){
                String dbdir=OssUtil.STRENGTH_DATABASE_DIR;
                File dbdirFile=new File(dbdir);
                if ((!dbdirFile.exists()) && (!dbdirFile.isDirectory())) {
                    dbdirFile.mkdir();
                }
                String dbfile=dbdir+"/"+ DB_NAME;
                if(!new File(dbfile).exists()){
                    copyFile(context, DB_NAME,dbfile);
                }
                // log out a signed-in user after the upgrade
                int isLogin = MyApp.get().getSharedPreferences("AccountPref", 0).getInt("isLogin", 0);
                if (isLogin == 1) {
                    doLogout();
                }
                appVersion=10003;
                // commit writes synchronously, unlike the apply calls in the first branch, so the
                // new version is stored before the method returns.
                strengthPreferences.edit().putInt("appVersion", appVersion).commit();
            }else{
                // Any stored version other than 10000 is written back unchanged.
                strengthPreferences.edit().putInt("appVersion", appVersion).commit();
            }
        }
    }

    /**
     * Clears the login flag first, then adds the logout request to the app's request queue without
     * waiting for it here. It then wipes the user, cursor and sync preference files and resets
     * GroundActivity.isActive. The listener callbacks are empty because no screen is shown during
     * this step.
     */
    private static void doLogout() {
        SharedPreferences preferences = MyApp.get().getSharedPreferences("AccountPref", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("isLogin", 0);
        editor.commit();
        LogoutSync aLogoutModel = new LogoutSync(new LogoutSync.LogoutModelInterface() {
            @Override
            public void showWarnInfo(String warnInfo) {

            }

            @Override
            public void dismissDialog() {

            }
        });
        CookieRequest jsonObjectRequest = aLogoutModel.getLogoutModel();
        MyApp.get().getRequestQueue().add(jsonObjectRequest);
        SharedPreferences userinfoPreferences = MyApp.get().getSharedPreferences("UserinfoPref", 0);
        userinfoPreferences.edit().clear().commit();
        SharedPreferences cursorPreferences = MyApp.get().getSharedPreferences("CursorPref", 0);
        cursorPreferences.edit().clear().commit();
        SharedPreferences SyncPreferences = MyApp.get().getSharedPreferences("SyncPref", 0);
        SyncPreferences.edit().clear().commit();
        GroundActivity.isActive = 0;
    }

    /******************************************************************************************************************************
     * update
     */
    private static void update010205(Context context) {
    }

    /**
     * Merges ActionError.json into the stored action errors: ids already in the database go to
     * updateList and the rest to insertList. For example, file ids {1,2,3} and stored ids {2,3,4}
     * give updates for 2 and 3, an insert for 1, and leave 4 untouched.
     */
    private static void updateActionError(Context context) {
        String fileNameActionError="ActionError.json";
        String jsonStringActionError=getFileString(fileNameActionError, context);
        Set<Integer> databaseActionErrorIdSet = getDatabaseActionErrorIdSet(context);
        Map<Integer, ActionError> fileActionErrorMap = getFileActionErrorMap(jsonStringActionError);
        List<ActionError> updateList = new ArrayList<ActionError>();
        List<ActionError> insertList = new ArrayList<ActionError>();
        for (Integer key : fileActionErrorMap.keySet()) {
            if (databaseActionErrorIdSet.contains(key)) {
                updateList.add(fileActionErrorMap.get(key));
            } else {
                insertList.add(fileActionErrorMap.get(key));
            }
        }
        ActionError.updateList(updateList);
        ActionError.insertList(insertList);
    }

    @SuppressLint("UseSparseArrays")
    private static Map<Integer, ActionError> getFileActionErrorMap(
            String jsonStringActionError) {
        // The map is keyed by actionErrorId, so a duplicate id in the file keeps only its last
        // entry. On a JSON error, the entries parsed so far are returned. Unlike
        // parseActionErrorJson, entries here are not checked against stored actions.
        Map<Integer, ActionError> fileActionErrorMap = new HashMap<Integer, ActionError>();
        ActionError actionError;
        try {
            JSONObject jsonRes = new JSONObject(jsonStringActionError);
            JSONArray jsonObjs = jsonRes.getJSONArray("ActionError");
            for (int i = 0; i < jsonObjs.length(); i++) {
                JSONObject jsonObj = jsonObjs.getJSONObject(i);
                actionError = new ActionError();
                int actionErrorId = jsonObj.getInt("actionErrorId");
                String actionErrorName = jsonObj.getString("actionErrorName");
                int shipAction = jsonObj.getInt("shipAction");
                actionError.setActionErrorId(actionErrorId);
                actionError.setActionErrorName(actionErrorName);
                actionError.setShipAction(shipAction);

                fileActionErrorMap.put(actionErrorId, actionError);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fileActionErrorMap;
    }

    private static Set<Integer> getDatabaseActionErrorIdSet(Context context) {
        Set<Integer> result = new HashSet<Integer>();
        // Collects the id of each record from selectAllActionErrors into a set, so
        // updateActionError can test membership without scanning the list.
        List<ActionError> actionErrorList = ActionError.selectAllActionErrors();
        for (ActionError actionError : actionErrorList) {
            result.add(actionError.getActionErrorId());
        }
        return result;
    }

    private static void updateAction() {
        // Sets the version of action 1009 to 5 and writes it back; that action must already be
        // stored.
        Action action = Action.selectByActionId(1009);
        action.setActionVersion(5);
        action.update();
    }

    private static void insertNewPlans(String versionNumber, Context context) {
        int ossVersion=2100;
        // InsertPlan is built with the fixed value 2100 and then stored.
        InsertPlan aInsertPlan=new InsertPlan(ossVersion);
        aInsertPlan.store();
    }

    /*************************************************************************
     * file operation
     */

    /**
     * Returns false when the copy failed; a partly written file is then deleted.
     */
    private static boolean copyFile(Context context, String sourceName,String desFile) {
        try {
            InputStream is = context.getResources().getAssets().open(sourceName);
            FileOutputStream fos = new FileOutputStream(desFile);

            byte[] buffer = new byte[BUFFER_SIZE];
            int count = 0;
            // read returns -1 at the end of the stream, which ends the loop. Each chunk is written
            // straight through, so the file grows in pieces of at most BUFFER_SIZE bytes.
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
            fos.close();
            is.close();
            System.gc();
            return true;
        } catch (FileNotFoundException e) {
            WecoachLog.e("Database", "File not found");
            e.printStackTrace();
        } catch (IOException e) {
            WecoachLog.e("Database", "IO exception");
            e.printStackTrace();
        }
        // Reached only after an exception, because the try block returns true on success.
        new File(desFile).delete();
        return false;
    }

    // 从assets目录中复制整个文件夹内容
    public static void copyFolder(Context context,String sourceName,String desFile) {
        try {

            String filePath = desFile;
            File dicfile =new File(desFile);
            if(!dicfile.exists()){
                dicfile.mkdirs();
            }

            String[] source = context.getAssets().list(sourceName);

            for (int i = 0; i < source.length; i++) {
                String temp_path ="";
                // The separator check avoids a doubled slash: "plan" and "plan/" both yield asset
                // paths like "plan/x.json".
                if(sourceName.endsWith(File.separator))
                {
                    temp_path = sourceName + source[i];

                }else
                {
                    temp_path = sourceName + File.separator + source[i];
                }
                InputStream input = context.getResources().getAssets()
                        .open(temp_path);
                FileOutputStream output = new FileOutputStream(filePath
                        + "/" + source[i]);
                byte[] b = new byte[BUFFER_SIZE];
                int len;
                while ((len = input.read(b)) > 0) {
                    output.write(b, 0, len);
                }
                output.flush();
                output.close();
                input.close();

            }
        } catch (Exception e) {
            System.out.println("复制整个文件夹内容操作出错");
            e.printStackTrace();

        }
    }

    /**
     * Same as SqliteActivity.getFileString, but takes the Context as a parameter for use from
     * static code; returns "" on failure.
     */
    private static String getFileString(String fileName, Context context){
        String res = "";
        try {
            InputStream in=context.getResources().getAssets().open(fileName);
            res= SqliteBuilder.getStreamString(in);
            in.close();
        } catch (IOException e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Deletes a file, or a directory together with all its contents.
     * @param file
     */
    public static void DeleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
                return;
            }
            if (file.isDirectory()) {
                // listFiles returns null when the directory cannot be listed. Such a directory is
                // handled like an empty one and deleted directly.
                File[] childFile = file.listFiles();
                if (childFile == null || childFile.length == 0) {
                    file.delete();
                    return ;
                }
                // Children are removed depth-first so the directory is empty before its own
                // delete. Delete results are not checked, so a child that stays behind leaves its
                // parent in place.
                for (File f : childFile) {
                    DeleteFile(f);
                }
                file.delete();
            }
        }
    }

}
