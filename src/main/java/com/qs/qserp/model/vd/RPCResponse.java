/*
 * RPC message whose data payload is a Jackson JsonNode, stored by setData and returned by the
 * overridden getData.
 */
package com.qs.qserp.model.vd;

import com.lorlalin.domain.base.RPCMessage;
import com.fasterxml.jackson.databind.JsonNode;

public class RPCResponse extends RPCMessage {
    private JsonNode data;

    public void setData(JsonNode data) {
        this.data = data;
    }

    @Override
    public JsonNode getData() {
        return data;
    }
}
