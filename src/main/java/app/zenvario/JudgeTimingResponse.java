/*
 * Parses a timing reply into a trace id, a list of SingleInstructionModel built from the
 * instructions array, and a duration. Fields are read only when the base ret is 0; otherwise, and
 * for any missing key, they keep their defaults (null, null and 0).
 */
package app.zenvario;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;
import com.tencent.ysdk.shell.framework.network.BaseResponse;

import log.Logger2;

import util.JsonResponse;

import zenvario.ZenvaRioTimer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JudgeTimingResponse extends BaseResponse {

    private String traceId;
    private List instructions;
    private int duration;

    @Override
    public void parseResponse(JsonResponse response) {

        ZenvaRioTimer.getInstance().log("返回数据: " + response.toString());
        super.parseBase(response);
        if (ret == 0) {
            try {
                if (response.has("traceId")) {
                    this.traceId = response.optString("traceId");
                }
                if (response.has("context")) {
                    response.optString("context");
                }

                if (response.has("instructions")) {
                    JSONArray jsonArray = response.getJSONArray("instructions");
                    if (jsonArray.length() > 0) {
                        // The list is created only for a non-empty array, so getInstructions
                        // returns null both when the key is absent and when the array is empty.
                        this.instructions = new ArrayList();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            SingleInstructionModel singleInstructionModel = new SingleInstructionModel(jsonArray.getJSONObject(i));
                            instructions.add(singleInstructionModel);
                        }
                    }
                }

                if (response.has("duration")) {
                    duration = response.optInt("duration");
                }
            } catch (JSONException e) {
                Logger2.error("JudgeTimingResponse parse json error");
            }
        }
    }


    public int getDuration() {
        return duration;
    }

    public List getInstructions() {
        return instructions;
    }

    public String getTraceId() {
        return traceId;
    }

}
