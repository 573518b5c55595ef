/*
 * Click listener tied to one NotificationViewHolder that forwards each click to that holder's
 * onLinkToEntryClick.
 */
package net.jalnedor.www.gameband.ui.adapter;

import android.view.View;

/* Lambda implementation */
final class NotificationAdapter$NotificationViewHolder$$Lambda$2 implements View.OnClickListener {

  private final NotificationAdapter.NotificationViewHolder holder;

  private NotificationAdapter$NotificationViewHolder$$Lambda$2(NotificationAdapter.NotificationViewHolder holder) {
    this.holder = holder;
  }

  /**
   * Both factory methods build a new listener around the given holder on every call.
   */
  private static View.OnClickListener get$Lambda(NotificationAdapter.NotificationViewHolder holder) {
    return new NotificationAdapter$NotificationViewHolder$$Lambda$2(holder);
  }

  public static View.OnClickListener lambdaFactory$(NotificationAdapter.NotificationViewHolder holder) {
    return new NotificationAdapter$NotificationViewHolder$$Lambda$2(holder);
  }

  @Override
  public void onClick(View view) {
    this.holder.onLinkToEntryClick(view);
  }
}
