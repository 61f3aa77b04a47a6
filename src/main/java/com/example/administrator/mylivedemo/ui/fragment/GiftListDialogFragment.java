/*
 * Shows a grid of gifts with the viewer's balance and lets the viewer pick one and send it. The
 * host activity must call setData after onCreateView has inflated the view; setData stores the
 * list and the LivePlayActivity, looks up the views, and attaches the inner adapter. Tapping a
 * cell stores the gift in cur and curPos, tells the activity which gift was chosen, and redraws
 * the grid so the frame moves to that cell. The send button compares the gift's gold price with
 * money and either shows a toast or asks the activity to send the gift. setMoney keeps the balance
 * in step with the stored "money" preference and the label.
 */
package com.example.administrator.mylivedemo.ui.fragment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.mylivedemo.R;
import com.example.administrator.mylivedemo.bean.GiftItemBean;
import com.example.administrator.mylivedemo.helper.PreferenceManager;
import com.example.administrator.mylivedemo.ui.activity.LivePlayActivity;
import com.example.administrator.mylivedemo.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * 送礼物
 *
 */

public class GiftListDialogFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{


    /**
     * Backs the grid adapter; it is null until setData is called.
     */
    private List<GiftItemBean> giftList;


    /**
     * The last gift tapped; it stays null until the first tap, so the send button does nothing
     * before then.
     */
    GiftItemBean cur;

    private View view;


    /**
     * Needs the view from onCreateView, and context must be a LivePlayActivity, or the cast throws
     * ClassCastException.
     */
    public void setData(List<GiftItemBean> giftList, Context context){
        this.giftList = giftList;
        this.livePlayActivity = (LivePlayActivity) context;
        initGiftListView();
        balanceView.setText(""+money);
    }

    /**
     * Read when the fragment is constructed, so PreferenceManager must already be initialized by
     * then.
     */
    private float money = PreferenceManager.getInstance().getFloat("money");

    /**
     * Must follow setData, because balanceView is only looked up there. The new value is also
     * stored under "money" so later instances start from it.
     */
    public void setMoney(float money){
        this.money = money;
        PreferenceManager.getInstance().putFloat("money",money);
        balanceView.setText(""+money);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated with no parent, and kept in view so that initGiftListView can look up its
        // children later.
        view = inflater.inflate(R.layout.dialog_gift_list, null);

        return view;
    }

    private View gift_send_done;

    private GridView mGridView;

    private GiftListAdapter giftListAdapter;

    private LivePlayActivity livePlayActivity;

    private TextView balanceView;

    /**
     * 发送礼物
     */
    private void initGiftListView() {
        gift_send_done = view.findViewById(R.id.gift_send_done_dialog);
        balanceView = (TextView)view.findViewById(R.id.tv_balance);
        gift_send_done.setOnClickListener(this);
        mGridView = (GridView) view.findViewById(R.id.grid_gift);
        giftListAdapter = new GiftListAdapter();
        mGridView.setAdapter(giftListAdapter);
        // A transparent selector hides the grid's default highlight, so only the frame drawn in
        // getView marks the chosen cell.
        mGridView.setSelector(new ColorDrawable(0));
        mGridView.setOnItemClickListener(this);
    }


    public class GiftListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads giftList directly, so the grid shows whatever list setData last gave it.
            return giftList.size();
        }

        @Override
        public GiftItemBean getItem(int position) {
            return giftList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder holder = null;
            // A new cell is inflated only when there is no view to recycle; a recycled view brings
            // its MyViewHolder back through its tag.
            if (convertView == null) {
                holder = new MyViewHolder();
                convertView = LayoutInflater.from(livePlayActivity).inflate(R.layout.item_gift_list, null);
                holder.mIcon = (ImageView) convertView.findViewById(R.id.img_gift_icon);
                holder.mName= (TextView) convertView.findViewById(R.id.tv_gift_name);
                holder.mPrice = (TextView)convertView.findViewById(R.id.tv_gift_price);
                holder.bg = convertView.findViewById(R.id.iv_bg);
                convertView.setTag(holder);
            } else {
                holder = (MyViewHolder) convertView.getTag();
            }
            GiftItemBean giftBean = giftList.get(position);
            // A null entry skips image and text binding.
            if(giftBean != null){
                Picasso.with(livePlayActivity).load(giftBean.getImg()).into(holder.mIcon);
                holder.mName.setText(giftBean.getGoods_name());
                // The value from getGold goes straight into setText; onClick parses the same value
                // as an integer.
                holder.mPrice.setText(giftBean.getGold());
            }

            // The background is set on both branches, so a recycled cell does not keep the frame
            // from an earlier position.
            if(curPos == position){
                holder.bg.setBackgroundResource(R.mipmap.gitf_flame);
            }else{
                holder.bg.setBackgroundResource(0);
            }

            return convertView;
        }
    }

    class MyViewHolder {
        ImageView mIcon;
        TextView mName,mPrice;
        View bg;
    }

   /**
    * -1 means no cell is selected yet, so no cell gets the frame at first.
    */
   int curPos = -1;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        GiftItemBean giftItemBean = giftList.get(position);
        cur = giftItemBean;
        // The activity is told about the choice at tap time; the send button later relies on that
        // choice.
        livePlayActivity.setChooseGift(giftItemBean);
        curPos = position;
        Log.e("ContentValues", "onItemClick:==== "+position);
        // Redraws every cell so getView can move the frame to the new curPos.
        giftListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.gift_send_done_dialog:
                if(cur != null){
                    // The price is parsed as an int and compared with the float balance. With
                    // price "100" and money 80.0 the toast is shown; with money 100.0 the price is
                    // not greater, so the gift is sent. A price that is not numeric throws
                    // NumberFormatException.
                    if(Integer.valueOf(cur.getGold()) > money){
                        Utils.showToast(livePlayActivity,"亲，钻石不够啦！赶紧去充值吧！");
                    }else {
                        livePlayActivity.requestSendGift();
                    }
                }
                break;
        }
    }
}
