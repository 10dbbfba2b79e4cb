package com.velneza.common.listener;

import java.util.EventListener;

/**
 * This interface is an {@link EventListener} informate when a child pager is changed. When the pager is selected for
 * example, the listener is called.
 */
public interface IPagerContainerSelectedListener extends EventListener {
  /**
   * Triggered when the current pager is selected or changed.
   * 
   * @param position
   *          position of the pager
   */
  void onSelected(int position);
}
