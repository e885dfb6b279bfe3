/*
 * Models a keyed JSON object node that holds an ordered list of child TreeItem nodes. Its two JSON
 * methods wrap the key and each child's own output in braces, recursing through nested branches
 * down to TreeValue leaves. Parcels carry the key and then the child list, and they are read back
 * in the same order. Equality extends TreeItem's key check with a children comparison that ignores
 * order.
 */
package com.quatadex.android.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

class TreeBranch extends TreeItem implements Parcelable {
	
	/**
	 * getChildren hands out this list itself, so callers edit it in place; readFromParcel appends
	 * into this same instance.
	 */
	private final List<TreeItem> children = new ArrayList<TreeItem>();

	public TreeBranch() {
		super();
	}

	public TreeBranch(String key) {
		super(key);
	}

	public TreeBranch(Parcel in) {
		super();
		readFromParcel(in);
	}

	public List<TreeItem> getChildren() {
		return children;
	}

	@Override
	public String toJSON() {
		StringBuilder builder = new StringBuilder();
		builder.append("\"" + key + "\": ");

		builder.append("{\n");

		for (int i = 0; i < children.size(); i++) {
			TreeItem item = children.get(i);

			builder.append(item.toJSON());			
			// Only the last child gets no comma, e.g. three children give a,b,c.
			if((i+1) < children.size()) builder.append(",");
			builder.append("\n");
		}

		return builder.append("}").toString();
	}

	@Override
	public String toMinifiedJSON() {
		StringBuilder builder = new StringBuilder();
		builder.append("\"" + key + "\":");

		builder.append("{");

		for (int i = 0; i < children.size(); i++) {
			TreeItem item = children.get(i);

			builder.append(item.toMinifiedJSON());			
			if((i+1) < children.size()) builder.append(",");
		}

		return builder.append("}").toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		dest.writeList(children);  
	}

	public final void readFromParcel(Parcel in) {      
		key = in.readString();
		// Must mirror the order in writeToParcel, key first and then the list; the class loader
		// lets readList rebuild nested children of this package.
		in.readList(children, TreeBranch.class.getClassLoader());  
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public TreeBranch createFromParcel(Parcel in) {
			return new TreeBranch(in);
		}

		public TreeBranch[] newArray(int size) {
			return new TreeBranch[size];
		}      
	};
	
	@Override
	public boolean equals(Object o) {
		boolean isEqual = super.equals(o);		
		                
		isEqual =  isEqual && (o instanceof TreeBranch);
		
		if (isEqual) {
			TreeBranch tc = (TreeBranch) o;		
			
			isEqual = children.size() == tc.children.size();			
			
			if(isEqual) {
				// Each child only needs to appear somewhere in the other list, so order is
				// ignored, e.g. [a,b] equals [b,a].
				for(TreeItem c : children) {					
					if(!tc.children.contains(c)) {
						isEqual = false;
						break;					
					}
				}
			}
		}
		
		return isEqual;
	}
}
