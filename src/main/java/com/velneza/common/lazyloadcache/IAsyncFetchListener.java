package com.velneza.common.lazyloadcache;

import java.util.EventListener;

/**
 * This interface is an {@link EventListener} for tasks fetching something asynchronously.
 */
public interface IAsyncFetchListener extends EventListener {
  /**
   * Triggered when fetching is finish.
   * 
   * @param result
   *          content fetch
   */
  void onComplete(String result);

  /**
   * Triggered when fetching is failed.
   * 
   * @param t
   *          {@link Throwable} thrown
   */
  void onError(Throwable t);

}
