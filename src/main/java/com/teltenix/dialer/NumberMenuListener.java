/*
 * Handles the menu for a number: dial it, send an SMS, copy it to the clipboard, or paste
 * clipboard text into the fragment's number field. A paste also refilters the fragment's adapter
 * with the pasted text.
 */
package com.teltenix.dialer;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.teltenix.R;

class NumberMenuListener implements DialogInterface.OnClickListener {
  final DialerFragment fragment;
  private final String number;

  NumberMenuListener(DialerFragment fragment, final String number) {
    this.fragment = fragment;
    this.number = number;
  }

  @SuppressLint("NewApi")
  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (which) {
    case 0:// 呼叫号码
      fragment.callNumber(number, null);
      break;
    case 1:// 发送短信
      fragment.sendSms(number);
      break;
    case 2:// 复制号码
      ClipboardManager clipboard = (ClipboardManager) fragment.activity
          .getSystemService(Context.CLIPBOARD_SERVICE);
      // An empty number is not copied, so the clipboard keeps its previous content.
      if (number.length() != 0) {
        ClipData clip = ClipData.newPlainText("number", number);
        clipboard.setPrimaryClip(clip);
      }
      break;
    case 3:// 粘帖号码
      CharSequence pastedText = "";
      ClipboardManager clipboard1 = (ClipboardManager) fragment.activity
          .getSystemService(Context.CLIPBOARD_SERVICE);
      if (clipboard1.hasPrimaryClip()) {
        ClipData clip = clipboard1.getPrimaryClip();
        int count = clip.getItemCount();
        // Only the first clip item whose text can be coerced is used. Spaces, '-' and '+' are
        // stripped from it, so '+86 138-0000' becomes '861380000'.
        for (int i = 0; i < count; i++) {
          CharSequence seq = clip.getItemAt(i).coerceToText(fragment.activity);
          if (seq != null) {
            pastedText = seq.toString().replaceAll(" ", "").replace("-", "")
                .replace("+", "");
            break;
          }
        }
      } else {
        // With no clip, the toast is shown and the break skips updating the field. A clip whose
        // items all give null text instead clears the field and filters on an empty string.
        Toast.makeText(fragment.activity, R.string.sys_clip_empty,
            Toast.LENGTH_SHORT).show();
        break;
      }
      fragment.numberText.setText(pastedText);
      fragment.adapter.filter(pastedText.toString());
      break;
    }
  }
}
