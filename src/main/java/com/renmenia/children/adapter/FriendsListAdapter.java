/*
 * Shows FriendObj rows with name, head image and a letter header, and implements SectionIndexer so
 * a list can jump by letter. Headers and sections are both found by comparing each row's letter
 * with the previous row's letter. For that reason the list must be ordered with equal letters next
 * to each other.
 */
package com.renmenia.children.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmenia.children.R;
import com.renmenia.children.obj.FriendObj;

import java.util.ArrayList;
import java.util.List;

public class FriendsListAdapter extends BaseListAdapter<FriendObj> implements SectionIndexer {

	public FriendsListAdapter(Context context, ArrayList<FriendObj> list) {
		super(context, list, R.drawable.ic_launcher);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;

		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.lv_item_friends, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_letter = (TextView) convertView.findViewById(R.id.tv_letter);
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FriendObj doctor = mList.get(position);
		// The header shows only on the first row of a letter run: for letters A, A, B, rows 0 and
		// 2 show A and B, and row 1 hides its header as GONE.
		if (position == 0) {
			holder.tv_letter.setVisibility(View.VISIBLE);
			holder.tv_letter.setText(doctor.getLetter());
		} else {
			String lastCatalog = mList.get(position - 1).getLetter();
			if (doctor.getLetter().equals(lastCatalog)) {
				holder.tv_letter.setVisibility(View.GONE);
			} else {
				holder.tv_letter.setVisibility(View.VISIBLE);
				holder.tv_letter.setText(doctor.getLetter());
			}
		}

		holder.tv_name.setText(mList.get(position).getName());
		ImageLoader.getInstance().displayImage(doctor.getHead(), holder.iv_head, options);

		return convertView;
	}

	private class ViewHolder {
		TextView tv_name;
		TextView tv_letter;
		ImageView iv_head;
	}

	// 按首字母分组
	@Override
	public Object[] getSections() {
		String[] sections;
		// An empty list yields null rather than an empty array.
		if (getCount() == 0) {
			sections = null;
		} else {

			// Collects one entry per run of equal letters, in list order; letters A, A, B, C, C
			// give {A, B, C}.
			List<String> mIndexList = new ArrayList<String>();
			mIndexList.add(mList.get(0).getLetter());
			for (int i = 1; i < getCount(); i++) {
				FriendObj doctor = mList.get(i);
				String lastCatalog = mList.get(i - 1).getLetter();
				if (!lastCatalog.equals(doctor.getLetter())) {
					mIndexList.add(doctor.getLetter());
				}
			}

			sections = new String[mIndexList.size()];
			for (int i = 0; i < sections.length; i++) {
				sections[i] = mIndexList.get(i);
			}
		}
		return sections;
	}

	@Override
	public int getPositionForSection(int section) {
		// '#' 对应列表开头
		if (section == 35) {
			return 0;
		}
		// Compares the section as a character code with the first char of each non-empty letter
		// and returns the first matching row. With letters A, A, B, section 'B' gives 2, and a
		// letter no row starts with gives -1.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mList.get(i).getLetter();
			if (!TextUtils.isEmpty(sortStr)) {
				char firstChar = sortStr.charAt(0);
				if (firstChar == section) {

					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

}
