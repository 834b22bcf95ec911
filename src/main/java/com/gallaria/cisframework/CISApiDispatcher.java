/*
 * Routes JSON messages between Java and Unity by protocol name. Receivers register under a
 * protocol, and optionally under categories. Unity calls the CISAPIProtocol_* entry points, which
 * parse the string into a CISApiMessage and hand it to that protocol's receivers, either to all of
 * them or, for a call, until one answers. Outgoing messages are serialized and delivered to the
 * Unity object "CIS.API.APIDispatcher" through OnReceiveMsg. Protocol, method and id travel inside
 * the same JSON object as the payload under reserved keys. The receiver and category maps and the
 * id counter are static and shared, so a receiver must be registered before messages for its
 * protocol arrive, or those messages are dropped.
 */
package com.gallaria.cisframework;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CISApiDispatcher {

    public static final String TAG = "CISAPI";
    /**
     * Reserved keys are stored beside the payload; in create they overwrite any payload entry with
     * the same name.
     */
    public static final String KEY_PROTOCOL = "@PRTO";
    public static final String KEY_MID = "@MID";
    public static final String KEY_METHOD = "@MET";

    /**
     * Maps a protocol name to its receivers in registration order; the lists are only ever added
     * to.
     */
    private static Map<String, List<CISApiProtocol>> s_receiverDic = new HashMap<String, List<CISApiProtocol>>();
    /**
     * Maps a category to the protocol names registered under it, and is read only by
     * CISAPIProtocol_QueryProtocols.
     */
    private static Map<String, List<String>> s_protocolCategories = new HashMap<String, List<String>>();

    /**
     * A null msgId gets a fresh negative id, while passing an incoming id makes the message a
     * reply to it.
     */
    public static long SendMessage(String protocol, String method, Map<String, Object> data, Long msgId)
    {
        CISApiMessage msg = CISApiMessage.create(protocol, method, data, msgId);
        return SendMessage(msg);
    }

    public static long SendMessage(CISApiMessage msg){
        // Delivery to Unity is not awaited, so the returned id is how a caller matches a later
        // answer.
        UnityPlayer.UnitySendMessage("CIS.API.APIDispatcher", "OnReceiveMsg", msg.convertToJson());
        return msg.MessageId;
    }

    public static void UnitySendMessage(String gameobject, String method, String message)
    {
        UnityPlayer.UnitySendMessage(gameobject, method, message);
    }

    public static void RegistReceiver(String protocolName, CISApiProtocol receiver)
    {
        RegistReceiver(protocolName, receiver, null);
    }
    /**
     * Null or empty names and a null receiver are ignored. A receiver already in the list (by
     * equals) returns before the category step, so categories passed on a repeat registration are
     * not recorded.
     */
    public static void RegistReceiver(String protocolName, CISApiProtocol receiver, List<String> categories)
    {
        if (protocolName == null || protocolName.equals("") || receiver == null) return;
        List<CISApiProtocol> receiverlist = null;

        if (s_receiverDic.containsKey(protocolName)) {
            receiverlist = s_receiverDic.get(protocolName);
        } else {
            receiverlist = new ArrayList<CISApiProtocol>();
            s_receiverDic.put(protocolName,receiverlist);
        }

        if (receiverlist.contains(receiver)) return;
        Log.d("CIS", "APIProtocol regist:" + receiver);
        receiverlist.add(receiver);

        // Each category lists a protocol name at most once, however many receivers register it.
        if (categories != null && categories.size() > 0)
        {
            List<String> protocolNames = null;
            for (String cat : categories){

                if (s_protocolCategories.containsKey(cat)) {
                    protocolNames = s_protocolCategories.get(cat);
                } else {
                    protocolNames = new ArrayList<String>();
                    s_protocolCategories.put(cat, protocolNames);
                }

                if (!protocolNames.contains(protocolName)) {
                    protocolNames.add(protocolName);
                }
            }
        }
    }

    /**
     * Malformed JSON is logged and dropped. Every receiver of the protocol gets the message, in
     * registration order, and nothing happens for an unknown protocol.
     */
    public static void DispatchMessage(String message)
    {
        if (message == null || message.equals("")) return;
        CISApiMessage prtoMsg = CISApiMessage.parsingFromJson(message);

        if (prtoMsg == null){
            Log.e(TAG, "DispatchMessage: invalid msg josn");
            return;
        }

        String protocol = prtoMsg.Protocol;
        if (protocol == null) return;
        if (!s_receiverDic.containsKey(protocol)) return;

        List<CISApiProtocol> receivers = s_receiverDic.get(protocol);

        for (CISApiProtocol receiver : receivers){
            receiver.processMessage(prtoMsg.Method, prtoMsg);
        }
    }

    /**
     * Answers synchronously with JSON, or null for empty or invalid input, an unknown protocol, or
     * when no receiver responds.
     */
    public static String DispatchMessageCall(String message)
    {
        if (message == null || message.equals("")) return null;
        CISApiMessage prtoMsg = CISApiMessage.parsingFromJson(message);

        if (prtoMsg == null){
            Log.e(TAG, "DispatchMessage: invalid msg josn");
            return null;
        }

        String protocol = prtoMsg.Protocol;
        if (protocol == null) return null;
        if (!s_receiverDic.containsKey(protocol)) return null;

        List<CISApiProtocol> receivers = s_receiverDic.get(protocol);

        CISApiMessage resp = null;

        // The first receiver that returns a response wins
        for (CISApiProtocol receiver : receivers){
            resp = receiver.processMessageCall(prtoMsg.Method, prtoMsg);
            if (resp != null)
            {
                return resp.convertToJson();
            }
        }

        return null;
    }

    /**
     * Shared static counter starting at 0.
     */
    private static long msgid = 0;

    // Locally generated message ids are negative
    public static long GetMsgId()
    {
        // Pre-decrement makes the first id -1, then -2, and so on.
        return --msgid;
    }

    public interface CISApiProtocol{
        void processMessage(String method, CISApiMessage msg);
        CISApiMessage processMessageCall(String method, CISApiMessage msg);
    }

    public static class CISApiMessage
    {
        public String Protocol;
        public long MessageId;
        public String Method;
        public int SessionId;
        public Map<String, Object> Data;

        public static CISApiMessage create(String protocol, String method) {
            return create(protocol, method, null, null);
        }

        public static CISApiMessage create(String protocol, String method, Map<String, Object> data, Long msgid)
        {
            CISApiMessage msg = new CISApiMessage();
            if (msgid == null) msgid = GetMsgId();
            msg.Protocol = protocol;
            msg.Method = method;
            msg.MessageId = msgid;

            if (data == null){
                msg.Data = new HashMap<String, Object>();
            }else{
                msg.Data = new HashMap<String, Object>(data);
            }
            msg.Data.put(KEY_PROTOCOL, protocol);
            msg.Data.put(KEY_METHOD, method);
            msg.Data.put(KEY_MID, msgid);

            return msg;
        }

        /**
         * Returns this for chaining; the entry becomes part of the JSON sent by convertToJson.
         */
        public CISApiMessage putProperty(String name, Object data)
        {
            Data.put(name, data);
            return this;
        }

        /**
         * All three reserved keys are required; a missing key or bad JSON throws JSONException and
         * yields null. Data keeps the reserved keys, because toMap copies every key.
         */
        public static CISApiMessage parsingFromJson(String json)
        {
            JSONObject obj = null;
            try {
                obj = new JSONObject(json);
                CISApiMessage msg = new CISApiMessage();
                msg.MessageId = obj.getLong(KEY_MID);
                msg.Method = obj.getString(KEY_METHOD);
                msg.Protocol = obj.getString(KEY_PROTOCOL);
                msg.Data = toMap(obj);

                return msg;
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        public String convertToJson()
        {
            // The whole Data map, reserved keys included, becomes one JSON object.
            JSONObject jsonObject=new JSONObject(Data);
            return jsonObject.toString();
        }


        /**
         * Converts recursively, so nested objects become Maps and arrays become Lists; key order
         * is not kept.
         */
        public static Map<String, Object> toMap(JSONObject object) throws JSONException {
            Map<String, Object> map = new HashMap<String, Object>();

            Iterator<String> keysItr = object.keys();
            while(keysItr.hasNext()) {
                String key = keysItr.next();
                Object value = object.get(key);

                if(value instanceof JSONArray) {
                    value = toList((JSONArray) value);
                }

                else if(value instanceof JSONObject) {
                    value = toMap((JSONObject) value);
                }
                map.put(key, value);
            }
            return map;
        }

        public static List<Object> toList(JSONArray array) throws JSONException {
            List<Object> list = new ArrayList<Object>();
            for(int i = 0; i < array.length(); i++) {
                Object value = array.get(i);
                if(value instanceof JSONArray) {
                    value = toList((JSONArray) value);
                }

                else if(value instanceof JSONObject) {
                    value = toMap((JSONObject) value);
                }
                list.add(value);
            }
            return list;
        }
    }


    public static void CISAPIProtocol_Receive(String message) {
        if (message == null || message.equals("")) return;
        CISApiDispatcher.DispatchMessage(message);

    }

    /**
     * Returns a JSON array of the protocol names under the category, or "[]" when the category is
     * unknown.
     */
    public static String CISAPIProtocol_QueryProtocols(String category)
    {
        if (s_protocolCategories.containsKey(category)) {
            List<String> protocolNames = s_protocolCategories.get(category);

            JSONArray array =  new JSONArray(protocolNames);

            return array.toString();
        }

        return "[]";
    }

    /**
     * Returns the first receiver's response JSON, or null.
     */
    public static String CISAPIProtocol_Receive_Call(String message){
        if (message == null || message.equals("")) return null;
        return CISApiDispatcher.DispatchMessageCall(message);
    }
}
