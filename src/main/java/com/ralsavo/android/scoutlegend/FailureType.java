/*
 * Lists two failure kinds: too few points and an item already bought.
 */
package com.ralsavo.android.scoutlegend;

public enum FailureType {
	NotEnoughPoints,
	AlreadyPurchased
}
