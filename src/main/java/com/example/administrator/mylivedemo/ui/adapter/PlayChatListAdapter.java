/*
 * Binds each chat message to one row of the item_room_chat layout, showing the sender as "[name]:"
 * beside the message text.
 */
package com.example.administrator.mylivedemo.ui.adapter;

import android.content.Context;

import com.example.administrator.mylivedemo.R;
import com.example.administrator.mylivedemo.bean.SocketResponseSayBean;

import java.util.List;

public class PlayChatListAdapter extends CommonAdapter<SocketResponseSayBean> {

	public PlayChatListAdapter(Context context, List<SocketResponseSayBean> datas) {
		// The row layout is fixed here, so callers only pass the context and the message list.
		super(context, datas, R.layout.item_room_chat);
	}

	@Override
	public void convert(CommonViewHolder holder, SocketResponseSayBean chatBean) {
		holder.setText(R.id.room_chat_username, "[" + chatBean.username + "]:");// 聊天用户名
		holder.setText(R.id.room_chat_content, chatBean.content);//聊天内容 
	}
}
