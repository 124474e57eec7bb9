/*
 * Turns jump parameters, read from JSON or from a URL string, into a page id and a map of extra
 * parameters, then opens that page through PageJumper. The constructor rewrites the symbolic web
 * ids trade, home and web into numeric ids, choosing among trade pages by the tab value. It copies
 * every pair except action, webid and tab into params.
 */
package com.evtanix.plat.kaihu.jump;

import android.content.Context;

import com.evtanix.plat.kaihu.util.PageJumper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ThsJump extends Jump{

    private String pageId;
    private Map<String,String> params;

    /**
     * Both factory methods pass through here, so either returns null when no parameter list was
     * produced.
     */
    public static Jump parse(KeyValueList jumpParams){
        if(jumpParams!=null){
            return new ThsJump(jumpParams);
        }
        return null;
    }

    public static Jump fromJson2(JSONObject json){
        KeyValueList jumpParams = KeyValueList.fromJson(json);
        return parse(jumpParams);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public static Jump fromString2(String str){
        KeyValueList jumpParams = KeyValueList.fromUrl(str);
        return parse(jumpParams);
    }

    public ThsJump(KeyValueList jumpParams){
        String tab = jumpParams.getValue("tab");
        // Any web id other than trade, home or web is kept unchanged as the page id.
        pageId = jumpParams.getWebId();
        // map symbolic page names to numeric page ids
        if("trade".equals(pageId)){
            if("a_stock".equals(tab)){
                pageId = "2635";
            }else if("mn_stock".equals(tab)){
                pageId = "2697";
            }else if("gm_stock".equals(tab)){
                pageId = "2616";
            }else {
                // A trade jump whose tab is missing or not one of the three known values lands
                // here.
                pageId = "2602";
            }
        }else if("home".equals(pageId)){
            pageId = "2790";
        }else if("web".equals(pageId)){
            pageId = "2804";
        }
        params = new HashMap<>();
        for(KeyValue kv : jumpParams.pairs){
            String key = kv.key;
            if("action".equals(key)||"webid".equals(key)||"tab".equals(key)){
                continue;
            }
            // When a key repeats, the last value wins, because HashMap.put replaces the earlier
            // entry.
            params.put(kv.key,kv.value);
        }

    }

    @Override
    public void perform(Context context, JumpListener callback) {
        // Only onSuccess is ever called; the listener hears nothing else from this jump.
        PageJumper.gotoPage(context,this);
        if(callback!=null)
            callback.onSuccess();
    }

    public String getPageId(){
        return this.pageId;
    }


}
