package com.example.diyiproject.adapter;

import android.content.Context;

import com.example.diyiproject.model.SigningRecord;

import java.util.ArrayList;

/**
 * 滞留件记录的Adapter，行与已签收数据相同
 */
public class ExpressRecordAdapter extends ReceiveAdapter {

    public ExpressRecordAdapter(Context context, ArrayList<SigningRecord> items) {
        super(context, items);
    }
}
