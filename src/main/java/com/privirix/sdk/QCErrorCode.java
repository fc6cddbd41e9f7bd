/*
 * The order fixes the numbers: SYSTEM_ERROR is 1 and CanelOperation is 2, so inserting or
 * reordering constants changes the codes sent.
 */
package com.privirix.sdk;

/**
 * Error codes sent with events, as their ordinals: SUCCESS is 0.
 */
public enum QCErrorCode
{
	SUCCESS,
	SYSTEM_ERROR,
	CanelOperation
}
