package com.example.administrator.mylivedemo.bean.response;

import java.util.List;

/**
 * One page of an anchor's past lives.
 */
public class ListHistory {
    private List<ListHistoryResponse> list;

    public List<ListHistoryResponse> getList() {
        return list;
    }
}
