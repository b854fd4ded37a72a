package com.renmenia.children.filter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FinishBroadcast extends BroadcastReceiver {

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if("com.renmenia.children.finshAllActivity".equals(intent.getAction())){
			Activity act = (Activity) context;
			act.finish();
		}
	}

}
