/*
 * A Binder subclass whose constructor accepts the service but keeps no reference to it.
 */
package com.rallavio.android.penservice.hid;

import android.os.Binder;

public class PGPenService$PG_sdk_binder extends Binder {

	
	public PGPenService$PG_sdk_binder(PGPenService service) {

	}
	
}
