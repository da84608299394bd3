/*
 * Organisation row exported as a TreeNode. convertToJSONObject copies the four fields plus an
 * empty childArr and, unlike EngineeringStructureBean, lets any JSONException reach the caller.
 */
package com.veltarex.artemis04.dr._home;

import com.veltarex.TreeNode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A person or unit of the organisation tree.
 */
public class OrganizationBean implements TreeNode, Serializable {

    private String id;
    private String name;
    private String deptname;
    private String parentid;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDeptname() {
        return deptname;
    }

    @Override
    public String getParentId() {
        return parentid;
    }

    @Override
    public JSONObject convertToJSONObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("id", id);
        obj.put("name", name);
        obj.put("deptname", deptname);
        // A null parentid, as a root has, leaves no "parentid" key, because Android's
        // JSONObject.put removes the mapping for a null value; the same holds for any other null
        // field.
        obj.put("parentid", parentid);
        obj.put("childArr", new JSONArray());
        return obj;
    }
}
