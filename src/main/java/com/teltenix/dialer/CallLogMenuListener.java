/*
 * Runs the item chosen in the call-log long-press menu against the one CallRecord this listener
 * was created with, reaching the fragment through the parent listener. The tapped item's index
 * selects the action, so the cases must stay in the same order as the menu_calllog array.
 */
package com.teltenix.dialer;

import android.content.DialogInterface;
import android.widget.Toast;

import com.teltenix.R;

class CallLogMenuListener implements
    android.content.DialogInterface.OnClickListener {
  final CallLogItemLongClickListener parent;
  private final CallRecord item;

  CallLogMenuListener(CallLogItemLongClickListener parent,
      CallRecord item) {
    this.parent = parent;
    this.item = item;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (which) {
    case 0:// 电话呼叫
      parent.fragment.callNumber(item.getNumber(), item.getName());
      break;
    case 1:// 短信呼叫
      parent.fragment.sendSms(item.getNumber());
      break;
    case 2:// 查看记录
      parent.fragment.openCallLog(item.getNumber(), item.getName());
      break;
    case 3:// 建立新的名片
      // A contact is added only for a record without a name; a named record just gets a short
      // toast.
      if (item.getName() == null || item.getName().length() == 0) {
        parent.fragment.addContact(item.getNumber());
      } else {
        Toast.makeText(parent.fragment.activity,
            R.string.dialer_contact_exist, Toast.LENGTH_SHORT).show();
      }
      break;
    case 4:// 删除
      parent.fragment.confirmRemove(item.getNumber());
      break;
    }
  }
}
