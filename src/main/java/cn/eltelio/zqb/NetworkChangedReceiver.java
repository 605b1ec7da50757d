/*
 * Handles network change broadcasts. When the "networkInfo" extra reports a connected network, it
 * passes the intent to the SDK's NetworkChangeReceiver and calls ServerApi.fetchPublicIp. On every
 * broadcast, connected or not, it then starts ReceiverService and calls
 * LockManager.onNetworkChanged.
 */
package cn.eltelio.zqb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Bundle;

import cn.eltelio.network.ServerApi;
import cn.eltelio.app.tools.LockManager;

import com.xd.sdk.NetworkChangeReceiver;

/**
 * 网络类型改变
 */
public class NetworkChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle b = intent.getExtras();
        if (null != b){
            if(b.containsKey("networkInfo")){
                NetworkInfo networkInfo = (NetworkInfo) b.get("networkInfo");
                if (networkInfo != null && networkInfo.isConnected()){
                    // Any exception from the SDK handler is swallowed, so the public IP fetch and
                    // the steps that follow still run.
                    try
                    {
                        NetworkChangeReceiver.onReceive(context, intent);
                    }
                    catch(Exception e){}

                    ServerApi.fetchPublicIp();
                }
            }
        }
        
        //启动ReceiverService
        context.startService(new Intent(context, ReceiverService.class));
        LockManager.getInstance().onNetworkChanged();
    }
}
