/*
 * Lists an anchor's past broadcasts and opens the video player for the one tapped. The history
 * list can reach the fragment at two times. If LivePlayActivity already holds mListHistory when
 * the view is set up, setupViews passes it to setData. The activity can also call setData directly
 * later. The anonymous adapter reads the lists field each time it is asked, so it shows whatever
 * setData stored last. Each row shows a thumbnail, title, live time, play count and a formatted
 * duration. A tap starts PlayerActivity with that entry's video URL under "player_url".
 */
package com.example.administrator.mylivedemo.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.administrator.mylivedemo.R;
import com.example.administrator.mylivedemo.bean.response.ListHistory;
import com.example.administrator.mylivedemo.bean.response.ListHistoryResponse;
import com.example.administrator.mylivedemo.ui.activity.LivePlayActivity;
import com.example.administrator.mylivedemo.ui.activity.PlayerActivity;
import com.example.administrator.mylivedemo.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PlayAnchorDetailFragment extends BaseFragment  implements AdapterView.OnItemClickListener {

    /**
     * Set in findViews by casting the host activity, so this fragment must be hosted by
     * LivePlayActivity.
     */
    private LivePlayActivity livePlayActivity;

    private ListView mListView;

    /**
     * Shared by the adapter and the click handler, so a row's position indexes straight into this
     * list.
     */
    private List<ListHistoryResponse> lists;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_anchor_detail ,null);

    }

    @Override
    public void findViews(View view) {
        livePlayActivity = (LivePlayActivity) getActivity();
        mListView = (ListView) view.findViewById(R.id.lv_live_history);
    }

    /**
     * The history may have arrived before this tab opened.
     */
    @Override
    public void setupViews() {
        if (livePlayActivity.mListHistory != null) {
            setData(livePlayActivity.mListHistory);
        }
    }

    /**
     * The adapter is attached only when both the list view and lists are non-null; otherwise the
     * lists are only kept.
     */
    public void setData(ListHistory listHistory){
        lists = listHistory.getList();
        if(mListView != null && lists != null){
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(this);
        }
    }





    /**
     * Created with the fragment but attached only in setData once lists is non-null, since
     * getCount calls lists.size().
     */
    BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return lists.size();
        }

        @Override
        public ListHistoryResponse getItem(int position) {
            return lists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler uses only the position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder holder = null;
            // A new row is inflated only when there is no view to recycle, and its child views are
            // cached in the tag.
            if(convertView ==null){
                holder = new MyViewHolder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_live_history,null);

                holder.imageView = (ImageView) convertView.findViewById(R.id.img_gift_icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_live_history_title);
                holder.historyView = (TextView) convertView.findViewById(R.id.tv_live_history_time);
                holder.playView = (TextView) convertView.findViewById(R.id.tv_play_count);
                holder.timerView = (TextView) convertView.findViewById(R.id.tv_play_timer);
                convertView.setTag(holder);
            }else {
                holder = (MyViewHolder) convertView.getTag();
            }

            ListHistoryResponse item = getItem(position);
            Picasso.with(getActivity()).load(item.getImg()).into(holder.imageView);
            holder.titleView.setText(item.getTitle());
            holder.historyView.setText(item.getLive_time());
            holder.playView.setText(item.getPlay_count());
            // The play time string is parsed as an integer before formatting; a value that is not
            // numeric throws NumberFormatException.
            int ms = Integer.valueOf(item.getPlay_time());
            holder.timerView.setText(Utils.stringForTime(ms));

            return convertView;
        }
    };

    class MyViewHolder {
        ImageView imageView;
        TextView titleView,historyView,playView,timerView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        // Passes the tapped entry's video URL to PlayerActivity under the "player_url" key.
        intent.putExtra("player_url", lists.get(position).getVideo_url());
        startActivity(intent);
    }
}
