/*
 * SerialInputOut's states: run sets RUNNING, stop sets STOPPING, and the end of run restores
 * STOPPED.
 */
package com.rallavio.android.penservice.serialio;

enum RunnerState {
	STOPPED, RUNNING, STOPPING
}
