/*
 * Renders notifications as a title and a date, and colors each title by its read state. A cache
 * keyed by item id records the items read during this adapter's life. getExView checks that cache
 * before the server's usingStatus. The row click handler fills the cache, recolors the title at
 * once, and passes the title view and the item id to the ReadStateListener.
 */
package com.dorritec.hrvv.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorritec.hrvv.R;
import com.dorritec.hrvv.entries.UserNotificationList;
import com.dorritec.hrvv.utils.TimeUtils;

import java.util.HashMap;
import java.util.Map;

public class NotificationAdapter extends AdapterBase<UserNotificationList.NotiDetail> {

	/**
	 * Called at most once per item id: only on the first tap of an item whose usingStatus is 0.
	 */
	public interface ReadStateListener {
		void onClickItem(View view, String id);
	}

	/**
	 * Keyed by item id, not row position, so the cache follows the item if the list changes.
	 */
	private Map<String, Integer> mReadStateCache = new HashMap<String, Integer>();
	private ReadStateListener mListener;

	public NotificationAdapter(Context context, ReadStateListener listener) {
		super(context);
		this.mListener = listener;
	}

	@Override
	public View getExView(final int position, View convertView, ViewGroup parent) {

		// Rows are recycled but hold no view holder, so both TextViews are looked up on every
		// bind.
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.view_notification_list_item, parent, false);
		}

		final TextView textTitle = (TextView) convertView
				.findViewById(R.id.view_policy_list_item_text_title);
		TextView textDate = (TextView) convertView
				.findViewById(R.id.view_policy_list_item_text_date);
		textTitle.setText(mList.get(position).title);
		textDate.setText(TimeUtils.getTimeFormString(mContext, mList.get(position).insertTime));

		// A new listener is attached on every bind and captures the current position, so a
		// recycled row reports the item it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tap counts only for an unread item (usingStatus 0) with no cache entry.
				// Later taps on the same item do nothing.
				if (mList.get(position).usingStatus == 0 && mReadStateCache.get(mList.get(position).id) == null) {
					mReadStateCache.put(mList.get(position).id, 1);
					textTitle.setTextColor(mContext.getResources().getColor(
							R.color.app_black));
					if (mListener != null) {
						mListener.onClickItem(textTitle, mList.get(position).id);
					}
				}
			}
		});

		// A cached 1 forces the read color. Otherwise the color follows the server's usingStatus,
		// because a recycled row may still carry another item's color.
		if (mReadStateCache.containsKey(mList.get(position).id) && mReadStateCache.get(mList.get(position).id) == 1) {// 已读
			textTitle.setTextColor(getColor(1));
		} else {
			textTitle.setTextColor(getColor(mList.get(position).usingStatus)); // 根据服务器提供状态
		}

		return convertView;
	}

	/**
	 * Only 0 maps to the unread color. Every other code, such as 1 or 2, maps to black.
	 */
	private int getColor(int stateCode) {
		if (stateCode == 0) {//未读
			return mContext.getResources().getColor(R.color.app_msg_weidu);
		} else {
			return mContext.getResources().getColor(R.color.app_black);
		}
	}
	
}
