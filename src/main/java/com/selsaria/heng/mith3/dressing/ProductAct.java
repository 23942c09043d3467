/*
 * Shows the description and price of the goods record held in DressingAct.mGetGoodsOne, with a
 * close button. onCreate hands the record's SizeList to a single-column RecyclerView adapter and
 * formats Price into a label. The adapter reports one row, so only the title row is bound, and
 * that row shows the record's Content text or a fallback message.
 */
package com.selsaria.heng.mith3.dressing;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsaria.heng.mith3.R;
import com.selsaria.heng.mith3.utils.SimpleUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProductAct extends AppCompatActivity {

    RecyclerView mRecordRecyclerView;
    GridLayoutManager mRecordGridLayoutManager;
    GoodsListRecycleViewAdapter mGoodsListRecycleViewAdapter;
    ImageView btnClose;
    /**
     * One column makes the grid behave as a plain vertical list.
     */
    private static final int NUM_COLUMNS = 1;
    List<Map<String, Object>> mapList = new ArrayList<>();
    /**
     * Groups thousands and shows no decimals. For example, 1234567.0 is formatted as "1,234,567".
     */
    DecimalFormat mDecimalFormat = new DecimalFormat("#,###,###,###");
    TextView goodsPrice;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.info);
        btnClose = (ImageView) findViewById(R.id.btn_close_info);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mapList.clear();

        // The list is replaced by the one stored in the shared record, not copied into it. If
        // SizeList is missing, null is handed to the adapter.
        mapList = (List<Map<String, Object>>) DressingAct.mGetGoodsOne.get("SizeList");

        mRecordRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecordGridLayoutManager = new GridLayoutManager(ProductAct.this, NUM_COLUMNS);
        mRecordRecyclerView.setLayoutManager(mRecordGridLayoutManager);
        mGoodsListRecycleViewAdapter = new GoodsListRecycleViewAdapter(ProductAct.this);
        mGoodsListRecycleViewAdapter.setList(mapList);

        mRecordGridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        mRecordRecyclerView.setAdapter(mGoodsListRecycleViewAdapter);

        goodsPrice = (TextView) findViewById(R.id.goods_price);

        String subPrice = SimpleUtil.getString(DressingAct.mGetGoodsOne, "Price");

        // The price label is left untouched when Price reads as "null" or is empty.
        if (!subPrice.equals("null") && subPrice.length() > 0) {
            String price = mDecimalFormat.format(Double.parseDouble(subPrice));
            goodsPrice.setText(price + "元");
        }


    }

    /**
     * The rows are a title row at position 0 followed by content rows. Each row's type picks the
     * layout that onCreateViewHolder inflates.
     */
    public class GoodsListRecycleViewAdapter extends RecyclerView.Adapter<GoodsListRecycleViewAdapter.ViewHolder> {

        List<Map<String, Object>> mList;
        Context mContext;
        private static final int TITLE = 0;
        private static final int CONTENT = 1;


        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView goodsName;
            public TextView goodsDesc;
            public TextView goodsSize;

            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);

                goodsName = (TextView) itemLayoutView.findViewById(R.id.goods_name);
                goodsDesc = (TextView) itemLayoutView.findViewById(R.id.goods_desc);
                goodsSize = (TextView) itemLayoutView.findViewById(R.id.goods_size);


            }
        }

        public GoodsListRecycleViewAdapter(Context context) {
            mContext = context;
            mList = new ArrayList<>();
        }

        public void setList(List<Map<String, Object>> list) {
            // Keeps the caller's list itself, not a copy, so later changes to that list show up
            // here.
            mList = list;
            this.notifyDataSetChanged();
        }

        //這邊會再收到傳過來的viewType的數字時，inflate相對的view，讓我們之後可以再onBindViewHolder賦值。
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            int layout = 0;
            switch (viewType) {
                case TITLE:
                    layout = R.layout.info_title;
                    break;
                case CONTENT:
                    layout = R.layout.info_content;
                    break;
                default:

                    break;
            }
            View itemLayoutView = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
            ViewHolder vh = new ViewHolder(itemLayoutView);
            return vh;
        }

        //在這邊回傳出我們要的viewType的項目。
        @Override
        public int getItemViewType(int position) {
            int type = TITLE;
            switch (position) {
                case 0:
                    type = TITLE;
                    break;
                default:
                    type = CONTENT;
                    break;
            }
            return type;
        }

        //只顯示說明這一個Item
        @Override
        public int getItemCount() {
            // Fixed at 1, so only position 0 (the title row) is ever created and bound, whatever
            // mList holds.
            return 1;
        }

        //在這邊我們使我們在onCreateViewHolder函式，所建立的ViewHolder產生作用。
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            switch (position) {
                case 0:
                    // The text comes from the shared record, not from mList. A Content value that
                    // reads as "null" is replaced by a fixed message.
                    String content = SimpleUtil.getString(DressingAct.mGetGoodsOne, "Content");
                    if (content.equals("null")) {
                        viewHolder.goodsName.setText("目前無商品說明");
                    } else {
                        viewHolder.goodsName.setText(content);
                    }

                    break;
                default:
                    // Subtracting 1 skips the title row, so position 1 maps to the first SizeList
                    // entry.
                    Map<String, Object> map = mList.get(position - 1);

                    break;
            }
        }

    }

}
