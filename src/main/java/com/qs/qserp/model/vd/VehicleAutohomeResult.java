/*
 * Return code, message and raw JSON tree read from the result key.
 */
package com.qs.qserp.model.vd;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;

public class VehicleAutohomeResult {
    public int returncode;
    public String message;
    @JsonProperty("result") public JsonNode result;
}
