package com.renmenia.children.filter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FinishBroadcast extends BroadcastReceiver {
	// The activity that registered this receiver: onReceive's context may be its base context.
	private Activity act;

	public FinishBroadcast(Activity act) {
		this.act = act;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if("com.renmenia.children.finshAllActivity".equals(intent.getAction())){
			act.finish();
		}
	}

}
