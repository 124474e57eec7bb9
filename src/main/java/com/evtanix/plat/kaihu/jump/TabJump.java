/*
 * Target handed to PageJumpUtils.jumpToPage, holding a page id and the remaining parameters as a
 * map. create, fromUrl2 and fromJson2 build one from any pair list, without the action check that
 * Jump.dispatch makes.
 */
package com.evtanix.plat.kaihu.jump;

import android.content.Context;

import com.evtanix.plat.kaihu.util.PageJumpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class TabJump extends Jump {

    private String pageId;
    private Map<String, String> params;

    /**
     * The webid "trade" picks its page id by tab, and any other or missing tab gives "2602".
     * "home" gives "2790", "web" gives "2804", and any other webid, null included, is kept. For
     * "webid=trade^tab=mn_stock^code=1" the page id is "2697" and params holds only code=1, since
     * action, webid and tab are left out. A repeated key keeps its last value.
     */
    public TabJump(KeyValueList pairs){
        String tab = pairs.getValue("tab");
        pageId = pairs.getWebId();
        if("trade".equals(pageId)) {
            if("a_stock".equals(tab)){
                pageId = "2635";
            }else if("mn_stock".equals(tab)){
                pageId = "2697";
            }else if("gm_stock".equals(tab)){
                pageId = "2616";
            }else{
                pageId = "2602";
            }
        }else if("home".equals(pageId)) {
            pageId = "2790";
        }else if("web".equals(pageId)) {
            pageId = "2804";
        }
        params = new HashMap<String, String>();
        for (KeyValue kv : pairs.pairs) {
            String key = kv.key;
            if("action".equals(key) || "webid".equals(key) || "tab".equals(key)){
                continue;
            }
            params.put(kv.key, kv.value);
        }
    }

    public static Jump create(KeyValueList pairs) {
        if (pairs == null) {
            return null;
        }
        return new TabJump(pairs);
    }

    public static Jump fromUrl2(String url){
        KeyValueList pairs = KeyValueList.fromUrl(url);
        return create(pairs);
    }

    public static Jump fromJson2(JSONObject json){
        KeyValueList pairs = KeyValueList.fromJson(json);
        return create(pairs);
    }


    @Override
    public void perform(Context context, JumpListener listener) {
        PageJumpUtils.jumpToPage(context,this);
        if(listener != null){
            listener.onSuccess();
        }
    }


    public Map<String,String> getParams(){
        return params;
    }

    public String getPageId() {
        return pageId;
    }
}
