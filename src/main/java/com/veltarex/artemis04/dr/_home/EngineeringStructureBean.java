/*
 * WBS row that is stored through EngineeringStructureBeanDao, which fills these private fields by
 * name through reflection, and exported as a TreeNode.
 */
package com.veltarex.artemis04.dr._home;

import com.veltarex.TreeNode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * greenDAO entity (EngineeringStructureBeanDao): one WBS node of a section (selectionid).
 */
public class EngineeringStructureBean implements TreeNode, Serializable {
    private String wbsid;
    private String parentid;
    private String selectionid;
    private String name;

    public String getSelectionid() {
        return selectionid;
    }

    @Override
    public String getParentId() {
        return parentid;
    }

    @Override
    public JSONObject convertToJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("wbsid", wbsid);
            obj.put("parentid", parentid);
            obj.put("selectionid", selectionid);
            obj.put("name", name);
            // Android's JSONObject drops a key put with a null value, so a root with a null
            // parentid has no "parentid" key. A JSONException here is only printed, and the
            // partial object is returned.
            obj.put("childArr", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
