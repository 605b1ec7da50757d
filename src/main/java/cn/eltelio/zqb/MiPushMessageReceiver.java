/*
 * Receives push SDK callbacks and copies values from each message or command result into this
 * receiver's fields, logging some of them. The three message callbacks share identical handling.
 * The two command callbacks read up to two arguments from the result's list and store them, by
 * command string, only when c() returns 0. A successful "set-account" command also walks the list
 * from MiPushClient.b(context) and calls MiPushClient.b(context, account) on each non-empty entry
 * that differs from the account just stored.
 */
package cn.eltelio.zqb;

import android.content.Context;
import android.text.TextUtils;

import com.xd.sdk.utils.L;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {
	private String mRegId;
	private long mResultCode = -1;
	private String mReason;
	private String mCommand;
	private String mMessage;
	private String mTopic;
	private String mAlias;
	private String mAccount;
	private String mStartTime;
	private String mEndTime;

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		// mMessage is always overwritten, while only one of mTopic or mAlias changes: a non-empty
		// f() wins over e(), and if both are empty neither field is touched.
		mMessage = message.d();
		if (!TextUtils.isEmpty(message.f())) {
			mTopic = message.f();
		} else if (!TextUtils.isEmpty(message.e())) {
			mAlias = message.e();
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		mMessage = message.d();
		if (!TextUtils.isEmpty(message.f())) {
			mTopic = message.f();
		} else if (!TextUtils.isEmpty(message.e())) {
			mAlias = message.e();
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		mMessage = message.d();
		if (!TextUtils.isEmpty(message.f())) {
			mTopic = message.f();
		} else if (!TextUtils.isEmpty(message.e())) {
			mAlias = message.e();
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage commandResult) {
		String command = commandResult.a();
		List<String> arguments = commandResult.b();
		// A null list or one with fewer entries yields null arguments rather than an index error,
		// e.g. a one-entry list gives cmdArg1 set and cmdArg2 null.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
		if ("register".equals(command)) {
			// Each branch below stores its arguments only when c() is 0; any other value leaves
			// the previous field value in place.
			if (commandResult.c() == 0) {
				mRegId = cmdArg1;
			}
		} else if ("set-alias".equals(command)) {
			if (commandResult.c() == 0) {
				mAlias = cmdArg1;
			}
		} else if ("unset-alias".equals(command)) {
			if (commandResult.c() == 0) {
				mAlias = cmdArg1;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (commandResult.c() == 0) {
				mTopic = cmdArg1;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (commandResult.c() == 0) {
				mTopic = cmdArg1;
			}
		} else if ("accept-time".equals(command)) {
			if (commandResult.c() == 0) {
				mStartTime = cmdArg1;
				mEndTime = cmdArg2;
			}
		}else if ("set-account".equals(command)) {
			if (commandResult.c() == 0) {
				mAccount = cmdArg1;
				
				// Every bound account other than the one just set is unbound.
				List<String> accountsList = MiPushClient.b(context);
				// The comparison uses mAccount, which was assigned just above, and empty entries
				// are skipped.
				if(accountsList != null && accountsList.size() > 0){
					for(String accout:accountsList){
						L.w("accout="+accout);
						if(!TextUtils.isEmpty(accout) && !accout.equals(mAccount)){
							L.w("解绑 accout="+accout);
							MiPushClient.b(context, accout);
						}
					}
				}
			}
		}
		
		L.w("mAccount="+mAccount);

		L.w(commandResult.c()+" : "+ commandResult.d());
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage commandResult) {
		String command = commandResult.a();
		List<String> arguments = commandResult.b();
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
				.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments
				.get(1) : null);
		// Only the "register" command is acted on here; any other command string is just logged.
		if ("register".equals(command)) {
			if (commandResult.c() == 0) {
				mRegId = cmdArg1;
			}
		}
		
		L.w("mRegId="+mRegId);
		L.w(commandResult.c()+" : "+ commandResult.d());
	}

}
