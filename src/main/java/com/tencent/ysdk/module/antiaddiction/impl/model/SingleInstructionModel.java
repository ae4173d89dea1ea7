package com.tencent.ysdk.module.antiaddiction.impl.model;

import org.json.JSONObject;

/**
 * One anti-addiction instruction from the server, kept as it came.
 */
public class SingleInstructionModel {
    public final JSONObject json;

    public SingleInstructionModel(JSONObject json) {
        this.json = json;
    }
}
