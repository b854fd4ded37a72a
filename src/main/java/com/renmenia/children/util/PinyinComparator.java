/*
 * Orders FriendObj items by the first character of getLetter(): items with an empty letter sort
 * first, then items whose first character code lies in 65–122, then all others, with each group
 * ordered by ascending character code.
 */
package com.renmenia.children.util;

import android.text.TextUtils;

import com.renmenia.children.obj.FriendObj;

import java.util.Comparator;

public class PinyinComparator implements Comparator<FriendObj> {

	public int compare(FriendObj model, FriendObj o2) {

		int result = -1;
		if (TextUtils.isEmpty(model.getLetter())) {
			return TextUtils.isEmpty(o2.getLetter()) ? 0 : result;
		}

		if (TextUtils.isEmpty(o2.getLetter())) {
			return 1;
		}

		if (!isNormalType(model)) {
			if (isNormalType(o2))
				return 1;
		} else {
			if (!isNormalType(o2))
				return result;
		}

		if (model.getLetter().charAt(0) > o2.getLetter().charAt(0)) {
			result = 1;
		} else if (model.getLetter().charAt(0) >= o2.getLetter().charAt(0)) {
			result = 0;
		}
		return result;
	}

	public boolean isNormalType(FriendObj friend) {
		boolean result = true;
		if (!TextUtils.isEmpty(friend.getLetter())) {
			int c = friend.getLetter().charAt(0);
			// 65 is 'A' and 122 is 'z', so the six symbols between 'Z' and 'a' also count as
			// normal.
			if ((c > 122) || (c < 65)) {
				result = false;
			}
		}
		return result;
	}
}
