/*
 * Applies a parsed order-list reply to an OrderNeedReceiveFragment: for a non-zero resCode it
 * clears the owner's list when pagecount is 0, appends any returned orders and refreshes the
 * adapter.
 */
package com.zalrador.market.ui.fragment;

import com.zalrador.library.http.callback.DataResult;
import com.zalrador.library.http.callback.OperationCallback;
import com.zalrador.market.model.OrderInfo;

import java.util.ArrayList;
import java.util.Map;

class ReceiveResultCallback implements OperationCallback<DataResult> {

    final OrderNeedReceiveFragment owner;

    ReceiveResultCallback(OrderNeedReceiveFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(DataResult dataresult) {
        Map<String, Object> map = (Map<String, Object>) dataresult.getData();
        // A zero resCode or an empty page leaves mlist and pagecount untouched.
        if (((Integer) map.get("resCode")).intValue() != 0) {
            if (owner.pagecount == 0) {
                owner.mlist.clear();
            }
            ArrayList<OrderInfo> arrayList = (ArrayList<OrderInfo>) map.get("data");
            if (arrayList != null && arrayList.size() > 0) {
                owner.mlist.addAll(arrayList);
            }
            owner.madapter.notifyDataSetChanged();
        }

    }
}
