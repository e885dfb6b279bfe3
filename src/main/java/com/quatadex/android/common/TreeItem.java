/*
 * Base for nodes of a keyed tree that render themselves as JSON members and travel as Parcelables;
 * subclasses supply both JSON forms.
 */
package com.quatadex.android.common;

import android.os.Parcelable;

abstract class TreeItem implements Parcelable {
	protected String key = null;
	
	protected TreeItem() {
		super();
	}
	
	public TreeItem(String key) {
		this.key = key;
	}
	
	public abstract String toJSON();
	public abstract String toMinifiedJSON();
	
	public String getKey() {
		return key;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean isEqual = true;
		
		if (this != o) {
			if (!(o instanceof TreeItem)) {
				isEqual = false;
			} else {
				TreeItem tc = (TreeItem) o;
				// Identical references, including two null keys, are equal; a null key never
				// equals a non-null one.
				if (this.key != tc.key) {
					isEqual = this.key != null && this.key.equals(tc.key);
				}
			}
		}
		
		return isEqual;
	}

}
