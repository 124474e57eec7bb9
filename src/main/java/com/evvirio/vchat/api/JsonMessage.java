/*
 * An envelope of an integer code, a message and an optional payload, serialized with Gson into the
 * strings passed to OnMessageNotify. Gson writes the fields by name and, with default settings,
 * leaves out a null payload.
 */
package com.evvirio.vchat.api;

import com.google.gson.Gson;
import com.google.gson.JsonNull;

import java.io.StringWriter;

public class JsonMessage {
    private int code;
    private String message;

    private  Object otherMsg;

    public JsonMessage(int code, String message, Object otherMsg) {
        this.code = code;
        this.message = message;
        // The argument's static type is Object, so this always resolves to setOtherMsg(Object).
        setOtherMsg(otherMsg);
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getOtherMsg() {
        return otherMsg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOtherMsg(Object otherMsg) {
        this.otherMsg = otherMsg;
    }

    /**
     * Java picks this overload at compile time, and only when the argument's static type is
     * Object[].
     */
    public void setOtherMsg(Object[] otherMsg) {
        this.otherMsg = otherMsg;
    }

    public String toJson(){
        Gson json = new Gson();
        String result;
        if(this == null){
            StringWriter writer = new StringWriter();
            json.toJson(JsonNull.INSTANCE, writer);
            result = writer.toString();
        }else{
            StringWriter writer = new StringWriter();
            // Serializing against the runtime class includes the fields of any subclass.
            json.toJson(this, getClass(), writer);
            result = writer.toString();
        }
        return result;
    }
}
