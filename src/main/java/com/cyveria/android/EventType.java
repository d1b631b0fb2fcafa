/*
 * Three event kinds, declared as bare constants without fields.
 */
package com.cyveria.android;

public enum EventType {
	Install,
	Signup,
	Transaction
}
