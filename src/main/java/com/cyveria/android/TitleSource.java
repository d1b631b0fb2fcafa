/*
 * Three bare constants that carry no fields or behaviour.
 */
package com.cyveria.android;

public enum TitleSource {
	ProductName,
	StoreName,
	AppName
}
