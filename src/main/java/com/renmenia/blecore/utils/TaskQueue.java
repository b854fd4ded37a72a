/*
 * Holds a FIFO of TaskInfo BLE operations plus a QueueState flag. Callers enqueue with addTask or
 * the build helpers, then trigger the listener's excuteTask, which is expected to pull items
 * through getTask. getTask sets the state to START while items remain and to FINISH once the list
 * drains or is already empty. The serial-port helper reads the service stored by
 * setServiceSerialport, so that setter must run first or those tasks carry a null service.
 */
package com.renmenia.blecore.utils;

import android.bluetooth.BluetoothGattService;

import com.renmenia.blecore.mode.TaskInfo;

import java.util.LinkedList;

public class TaskQueue {

	/**
	 * Null until getTask or finishTask runs; INITIALIZE is never assigned here.
	 */
	public QueueState state;
	private LinkedList<TaskInfo> uuidTask = new LinkedList<TaskInfo>();
	private IQueuePushListener mIQueuePushListener;

	public TaskQueue(IQueuePushListener pushlisten) {
		mIQueuePushListener = pushlisten;
	}

	public void clear() {
		uuidTask.clear();
	}

	/**
	 * Returns the head, or null when empty. Polling the last item sets the state straight to
	 * FINISH, so a caller can see FINISH while still holding one task to run.
	 */
	public TaskInfo getTask() {
		TaskInfo taskinfo = null;
		if (!uuidTask.isEmpty()) {
			state = QueueState.START;
			taskinfo = uuidTask.poll();
			if (this.isEmpty()) {
				this.finishTask();
			}
		} else {
			this.finishTask();
		}
		return taskinfo;
	}

	public int getSize() {
		return uuidTask.size();
	}

	public void finishTask() {
		state = QueueState.FINISH;
	}

	public boolean isEmpty() {
		return uuidTask.isEmpty();
	}

	public void addTask(TaskInfo taskinfo) {
		uuidTask.add(taskinfo);
	}

	public void addTaskExcute(TaskInfo taskinfo) {
		addTask(taskinfo);
		if (mIQueuePushListener != null) {
			mIQueuePushListener.excuteTask();
		}
	}

	public void startTask() {
		if (mIQueuePushListener != null) {
			mIQueuePushListener.excuteTask();
		}
	}

	BluetoothGattService serviceSerialport = null;

	/**
	 * Both OAD builders only enqueue; nothing runs until startTask or addTaskExcute is called.
	 */
	public void buildTaskForReadImageInfo(BluetoothGattService serviceOAD) {
		byte[] bValue = { (byte) 0xFD };
		TaskInfo taskinfo = new TaskInfo();
		taskinfo.setUuid(DeviceUUID.Charact_Identify);
		taskinfo.setWrite();
		taskinfo.setGattService(serviceOAD);
		taskinfo.setValue(bValue);
		addTask(taskinfo);
	}

	public void buildTaskForReadBlockCount(BluetoothGattService serviceOAD) {
		byte[] bValue = { (byte) 0xFA };
		TaskInfo taskinfo = new TaskInfo();
		taskinfo.setUuid(DeviceUUID.Charact_Identify);
		taskinfo.setWrite();
		taskinfo.setGattService(serviceOAD);
		taskinfo.setValue(bValue);
		addTask(taskinfo);
	}

	public void addTaskForSerialport(byte[] values) {
		TaskInfo taskinfo = new TaskInfo();
		taskinfo.setUuid(DeviceUUID.Charact_Serialport01);
		taskinfo.setWrite();
		taskinfo.setGattService(serviceSerialport);
		taskinfo.setValue(values);
		addTask(taskinfo);
	}

	public void setServiceSerialport(BluetoothGattService serviceSerialport) {
		this.serviceSerialport = serviceSerialport;
	}

	public static enum QueueState {
		INITIALIZE, START, FINISH;
	}
}
