package cn.eltelio.network;

import android.content.Context;

/**
 * Reply of a coin exchange order (ServerApi.addShopOrder).
 */
public abstract class ExchangeCallback extends ApiCallback2 {

    /**
     * Adds nothing to ApiCallback2; it only names the exchange-order reply type.
     */
    public ExchangeCallback(Context context) {
        super(context);
    }
}
