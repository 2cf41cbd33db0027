/*
 * Turns bundled JSON text into Action and ActionError records. A stream is first read into a UTF-8
 * string. Each parser then walks the array under its own top-level key, builds one object per
 * element through setters, and hands the whole list to a single insertList call. The ActionError
 * parser looks up each record's shipAction with Action.selectByActionId, so actions must be stored
 * before errors are parsed.
 */
package com.eldevik.wecoachDataInit;

import com.eldevik.wecoachData.Action;
import com.eldevik.wecoachData.ActionError;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqliteBuilder {
    private static final String TAG = SqliteBuilder.class.getName();

    /**
     * Reads the whole stream as UTF-8 text and closes it. Any exception is swallowed and "" is
     * returned. It reads until the end of the stream, since available() and a single read() may
     * both fall short of the whole content.
     */
    public static String getStreamString(InputStream in){
        String res="";
        try{
            ByteArrayOutputStream bytes=new ByteArrayOutputStream();
            byte[] buffer=new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop. A 20000-byte asset
            // therefore takes at least three reads of up to 8192 bytes each.
            for(int length; (length=in.read(buffer))>0; ){
                bytes.write(buffer, 0, length);
            }
            res=EncodingUtils.getString(bytes.toByteArray(), "UTF-8");
            in.close();
        }catch(Exception e){
            e.printStackTrace();
        }
        return res;
    }

    public static void parseActionJson(String jsonString){
        List<Action> insertList=new ArrayList<Action>();
        try {
            // Text that is not a JSON object, such as the "" returned after a failed read, throws
            // here. The exception is caught, and an empty list still reaches insertList.
            JSONObject jsonRes=new JSONObject(jsonString);
            JSONArray jsonObjs=jsonRes.getJSONArray("Action");

            for(int i=0;i<jsonObjs.length();i++){
                JSONObject jsonObj=jsonObjs.getJSONObject(i);

                // Only actionEquipment is read as a JSON int; the other numeric fields are read as
                // strings and parsed. A value that is not a number throws NumberFormatException,
                // which the JSONException catch does not cover, so the method exits before
                // inserting anything.
                int actionEquipment=jsonObj.getInt("actionEquipment");
                String actionFocus=jsonObj.getString("actionFocus");
                float actionHeatratio=Float.parseFloat(jsonObj.getString("actionHeatratio"));
                int actionId=Integer.parseInt(jsonObj.getString("actionId"));
                String actionName=jsonObj.getString("actionName");
                String actionText=jsonObj.getString("actionText");
                int actionVersion=Integer.parseInt(jsonObj.getString("actionVersion"));
                int actionWeartype=Integer.parseInt(jsonObj.getString("actionWeartype"));

                Action aAction=new Action();
                aAction.setActionEquipment(actionEquipment);
                aAction.setActionFocus(actionFocus);
                aAction.setActionHeatratio(actionHeatratio);
                aAction.setActionId(actionId);
                aAction.setActionName(actionName);
                aAction.setActionText(actionText);
                aAction.setActionVersion(actionVersion);
                aAction.setActionWeartype(actionWeartype);

                insertList.add(aAction);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing key stops the loop, but the records built before it are still inserted. For
        // example, if the third element lacks actionName, elements one and two are passed on.
        Action.insertList(insertList);
    }

    public static void parseActionErrorJson(String jsonString){
        List<ActionError> insertList=new ArrayList<ActionError>();
        try {
            JSONObject jsonRes=new JSONObject(jsonString);
            JSONArray jsonObjs=jsonRes.getJSONArray("ActionError");
            for(int i=0;i<jsonObjs.length();i++){
                JSONObject jsonObj=jsonObjs.getJSONObject(i);

                ActionError aActionError=new ActionError();

                int actionErrorId=Integer.parseInt(jsonObj.getString("actionErrorId"));
                String actionErrorName=jsonObj.getString("actionErrorName");
                int shipAction=Integer.parseInt(jsonObj.getString("shipAction"));
                aActionError.setActionErrorId(actionErrorId);
                aActionError.setActionErrorName(actionErrorName);
                aActionError.setShipAction(shipAction);
                // Whatever the shipAction value, a record is kept only when an Action with that id
                // is found, so errors pointing at unknown actions are dropped.
                if(shipAction==1014){
                    Action aAction=Action.selectByActionId(shipAction);
                    if(aAction!=null){
                        insertList.add(aActionError);
                    }
                }else {
                    Action aAction=Action.selectByActionId(shipAction);
                    if(aAction!=null){
                        insertList.add(aActionError);
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ActionError.insertList(insertList);
    }
}
