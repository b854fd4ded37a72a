/*
 * Single-method callback; implementers supply excuteTask, which takes no arguments and returns
 * nothing.
 */
package com.renmenia.blecore.utils;

public interface IQueuePushListener {
    public void excuteTask();
}
