/*
 * A one-method callback that passes a chosen position to openContent.
 */
package com.welrotro.skullwp;

public interface PhotoSelectionListener {
	void openContent(int containerPosition);
}
