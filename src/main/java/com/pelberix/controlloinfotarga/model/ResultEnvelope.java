/*
 * Gson target for a JSON reply whose result object carries one string, xmlresult, read through
 * getResult().getXmlResult().
 */
package com.pelberix.controlloinfotarga.model;

import com.google.gson.annotations.SerializedName;

public class ResultEnvelope {
    @SerializedName("result")
    private XmlResult result;

    public XmlResult getResult() {
        return result;
    }

    public class XmlResult {
        @SerializedName("xmlresult")
        private String xmlResult;

        public String getXmlResult() {
            return xmlResult;
        }
    }
}
