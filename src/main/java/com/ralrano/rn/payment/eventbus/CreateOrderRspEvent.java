package com.ralrano.rn.payment.eventbus;

import org.json.JSONObject;

/** The game's answer to an order the cashier page asked for. */
public class CreateOrderRspEvent {
    private JSONObject data;

    public JSONObject getData() {
        return data;
    }

    public void setData(JSONObject data) {
        this.data = data;
    }
}
