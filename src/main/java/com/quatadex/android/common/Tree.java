/*
 * Makes a tree's root render as a bare JSON object by cutting the key prefix off TreeBranch's
 * output, and gives the root its own Parcelable creator.
 */
package com.quatadex.android.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The root of a tree: a branch without a key, rendered as a whole JSON object, e.g. {"a": 1}.
 */
public class Tree extends TreeBranch {

    public Tree() {
        super();
    }

    public Tree(Parcel in) {
        super(in);
    }

    /** Its own creator: the one inherited from TreeBranch would read a Tree back as a TreeBranch. */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        public Tree createFromParcel(Parcel in) {
            return new Tree(in);
        }

        public Tree[] newArray(int size) {
            return new Tree[size];
        }
    };

    @Override
    public String toJSON() {
        // Cuts as many characters as the quoted key plus colon and space: with key k that is 5, so
        // "k": {"a": 1} becomes {"a": 1}. A null key is counted as the text null, which makes 8
        // characters.
        return super.toJSON().substring(("\"" + key + "\": ").length());
    }

    @Override
    public String toMinifiedJSON() {
        // The minified form has no space after the colon, so one character fewer is cut.
        return super.toMinifiedJSON().substring(("\"" + key + "\":").length());
    }
}
