/*
 * Worker loop that runs tasks from a TaskGate until nextTask returns null, logging and skipping
 * any task that throws an Exception.
 */
package com.bradanor.mobilemet;

import android.util.Log;

final class TaskRunner implements Runnable {
	final Util.TaskGate gate;

	TaskRunner(Util.TaskGate gate) {
		this.gate = gate;
	}

	@Override
	public final void run() {
		while (true) {
			Runnable task = gate.nextTask();
			if (task == null) {
				break;
			}

			try {
				task.run();
			} catch (Exception e) {
				Log.e("BaronWx:Util", "Background task failed", e);
			}
		}
	}
}
