package com.quatadex.android.common;

/**
 * The root of a tree: a branch without a key, rendered as a whole JSON object, e.g. {"a": 1}.
 */
public class Tree extends TreeBranch {

    public Tree() {
        super();
    }

    @Override
    public String toJSON() {
        return super.toJSON().substring(("\"" + key + "\": ").length());
    }

    @Override
    public String toMinifiedJSON() {
        return super.toMinifiedJSON().substring(("\"" + key + "\":").length());
    }
}
