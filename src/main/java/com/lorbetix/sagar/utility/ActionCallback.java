/*
 * Callback interface with one argument-free method, onAction, for reporting an action.
 */
package com.lorbetix.sagar.utility;

public interface ActionCallback {
	void onAction();
}
