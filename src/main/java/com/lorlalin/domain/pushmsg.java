/*
 * Plain holder for three strings with no defaults, so each getter returns null until its setter is
 * called; nothing here converts or checks the values.
 */
package com.lorlalin.domain;

public class pushmsg {
    private String xmpp_to;
    private String txtMessage;
    private String rpc_obj;

    public String getXmpp_to() {
        return xmpp_to;
    }

    public void setXmpp_to(String xmpp_to) {
        this.xmpp_to = xmpp_to;
    }

    public String getTxtMessage() {
        return txtMessage;
    }

    public void setTxtMessage(String txtMessage) {
        this.txtMessage = txtMessage;
    }

    public String getRpc_obj() {
        return rpc_obj;
    }

    public void setRpc_obj(String rpc_obj) {
        this.rpc_obj = rpc_obj;
    }

}
