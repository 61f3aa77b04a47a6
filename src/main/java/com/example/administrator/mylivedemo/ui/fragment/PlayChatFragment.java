/*
 * Shows a system notice naming the anchor and, below it, the room's chat messages. BaseFragment
 * runs findViews and then setupViews. setupViews fills the notice from the host LivePlayActivity's
 * liveListBean. The activity then calls setChatList with the current messages, and this fragment
 * scrolls to the last one.
 */
package com.example.administrator.mylivedemo.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.mylivedemo.R;
import com.example.administrator.mylivedemo.bean.SocketResponseSayBean;
import com.example.administrator.mylivedemo.ui.activity.LivePlayActivity;
import com.example.administrator.mylivedemo.ui.adapter.PlayChatListAdapter;

import java.util.List;

public class PlayChatFragment extends BaseFragment {

    private static final String TAG = PlayChatFragment.class.getSimpleName();

    private LivePlayActivity livePlayActivity;

    private TextView room_chat_system_notice;

    private ListView play_chat_list;

    private PlayChatListAdapter playChatListAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_chat ,null);
    }

    @Override
    public void findViews(View view) {
        // The cast requires the host to be LivePlayActivity, whose liveListBean setupViews reads
        // next.
        livePlayActivity = (LivePlayActivity) getActivity();
        room_chat_system_notice = (TextView) view.findViewById(R.id.room_chat_system_notice);
        play_chat_list = (ListView) view.findViewById(R.id.play_chat_list);
    }

    @Override
    public void setupViews() {
        // liveListBean must be set on the activity before this view is created; its nickname fills
        // the room_system_notice format string.
        room_chat_system_notice.setText(String.format(getString(R.string.room_system_notice), livePlayActivity.liveListBean.nickname));// 系统提示内容
    }

    public void setChatList(List<SocketResponseSayBean> chatContentLists){
        Log.i(TAG,"setChatList");
         // Each call builds a new adapter over the given list, and that list is displayed in place
         // of the previous one.
         playChatListAdapter = new PlayChatListAdapter(getActivity(),chatContentLists);
        play_chat_list.setAdapter(playChatListAdapter);
        // Selecting the last index scrolls the list so the newest message is in view; with 5
        // messages it selects position 4.
        play_chat_list.setSelection(playChatListAdapter.getCount() - 1);
    }
}
