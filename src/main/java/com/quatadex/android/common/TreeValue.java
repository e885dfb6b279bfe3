/*
 * Leaf node that pairs a key with any value and writes it as a JSON member "key": value.
 * formatValue picks the output form from the value's runtime type: null, escaped quoted strings,
 * arrays or collections as lists formatted element by element, Tree values through their own JSON
 * methods, and anything else through toString. The value goes through Parcels with writeValue and
 * readValue, so it has to be a type that Parcel accepts.
 */
package com.quatadex.android.common;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

final class TreeValue extends TreeItem {
	Object value = null;
	
	public TreeValue(String key, Object value) {
		super(key);
		this.value = value;
	}
	
	public TreeValue(Parcel in) {
		super();
		readFromParcel(in);
	}
	
	private String formatValue(Object v, boolean minimized) {
		String s = "";
		if (v == null) {
			s = "null";
		}
		else if(v instanceof String) {
			String s1 = v.toString();
			// Backslashes are escaped first so that the backslashes added for quotes and line
			// breaks are not doubled, e.g. the text a"b becomes "a\"b".
			s1 = s1.replace("\\","\\\\");
			s1 = s1.replace("\"","\\\"");
			s1 = s1.replace("\n","\\n");
			s1 = s1.replace("\r","\\r");
			s1 = '"' + s1 + '"';
			
			s = s1;
		}
		else if(v.getClass().isArray() || v instanceof Collection) {
			Collection<?> c = null;
			// Primitive and object arrays are copied into a list through reflection so that both
			// share the collection loop below.
			if (v.getClass().isArray()) {
				c = new ArrayList<Object>();
				
				for(int k = 0; k < Array.getLength(v); k++) {
					((ArrayList<Object>) c).add(Array.get(v, k));
				}				
			}
			else {
				c = (Collection<?>) v;
			}
			
			StringBuilder b = new StringBuilder();
			
			b.append("[");
			
			if (!minimized) {
				b.append("\n");
			}
			
			Iterator<?> i = c.iterator();
			for(int j = 0; j < c.size(); j++) {
				Object vt = i.next();
				// Recursing gives nested strings, arrays and collections inside a list the same
				// formatting rules.
				b.append(formatValue(vt, minimized));
				if((j+1) < c.size()) b.append(",");
				if (!minimized) {
					b.append("\n");
				}
			}
			
			b.append("]");
			
			s = b.toString();
		}
		else if (v instanceof Tree) {
			Tree t = (Tree) v;
			
			if (minimized) {
				s = t.toMinifiedJSON();
			}
			else {
				s = t.toJSON();
			}
		}
		else {
			s = v.toString();
			if (minimized) {
				// Only the minified form trims whitespace from toString output.
				s = s.trim();
			}
		}
		
		return s;
	}
	
	public Object getValue() {
		return value;
	}

	@Override
	public String toJSON() {
		String s = "\"" + key + "\": ";

		s += formatValue(value,false);

		return s;
	}
	
	@Override
	public String toMinifiedJSON() {
		String s = "\"" + key + "\":";
		
		s += formatValue(value,true);
		
		return s;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(key);
		dest.writeValue(value);    
	}  

	public void readFromParcel(Parcel in) {      
		key = in.readString();
		value = in.readValue(TreeValue.class.getClassLoader());    
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		public TreeValue createFromParcel(Parcel in) {
			return new TreeValue(in);
		}

		public TreeValue[] newArray(int size) {
			return new TreeValue[size];
		}      
	};
	
	@Override
	public boolean equals(Object o) {
		boolean isEqual = super.equals(o);		
		                
		isEqual =  isEqual && (o instanceof TreeValue);
		
		if (isEqual) {
			TreeValue tc = (TreeValue) o;
			// Values match when they are the same reference or equal by equals; two null values
			// match through the reference check.
			isEqual = (this.value == tc.value) || (this.value == null? tc.value.equals(this.value) : this.value.equals(tc.value));
		}
		
		return isEqual;
	}
}
