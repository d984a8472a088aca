// Stand-in for the Renren SDK: an API answer {"response": [...]}.
package com.renn.rennsdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RennResponse {
    private final String mBody;

    RennResponse(String body) {
        mBody = body;
    }

    public JSONArray getResponseArray() throws JSONException {
        return new JSONObject(mBody).getJSONArray("response");
    }
}
