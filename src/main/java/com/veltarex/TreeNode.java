package com.veltarex;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of a flat list that ReactNativeManager builds into a tree by parent id.
 */
public interface TreeNode {

    /** null for a root */
    String getParentId();

    /** The node with its id column and an empty "childArr" array for its children. */
    JSONObject convertToJSONObject() throws JSONException;
}
