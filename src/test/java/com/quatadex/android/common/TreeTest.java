/*
 * Checks how Tree writes its TreeValue and TreeBranch children as JSON, both minified and
 * line-broken, and that a branch survives a Parcel round trip. tree() builds a root whose children
 * are the given items in order, and the output keeps that order.
 */
package com.quatadex.android.common;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TreeTest {

    private static Tree tree(TreeItem... items) {
        Tree tree = new Tree();
        tree.getChildren().addAll(Arrays.asList(items));
        return tree;
    }

    @Test
    public void minifiedJsonEscapesStringsAndTrimsPlainValues() throws Exception {
        TreeBranch branch = new TreeBranch("b");
        // A StringBuilder value is written trimmed and unquoted in minified output, so " 2 "
        // becomes a bare 2.
        branch.getChildren().add(new TreeValue("v", new StringBuilder(" 2 ")));
        Tree tree = tree(new TreeValue("s", "a\"b\\c\n"), new TreeValue("n", null),
                new TreeValue("l", new Object[]{1, "x"}), branch);

        String json = tree.toMinifiedJSON();

        // Quote, backslash and newline are escaped, a null value is written as a bare null, and an
        // Object array becomes a JSON array.
        assertEquals("{\"s\":\"a\\\"b\\\\c\\n\",\"n\":null,\"l\":[1,\"x\"],\"b\":{\"v\":2}}", json);
        // Parsing the output with org.json restores the original string, which shows the escapes
        // are valid JSON.
        assertEquals("a\"b\\c\n", new JSONObject(json).getString("s"));
    }

    @Test
    public void jsonPutsEachItemOnItsOwnLineAndNestsTreeValues() {
        Tree tree = tree(new TreeValue("l", Arrays.asList(1, "x")),
                new TreeValue("t", tree(new TreeValue("v", new StringBuilder(" 2 ")))));

        // The line-broken form writes the StringBuilder untrimmed as " 2 ", puts each item on its
        // own line without indentation, and nests a Tree value as an object.
        assertEquals("{\n\"l\": [\n1,\n\"x\"\n],\n\"t\": {\n\"v\":  2 \n}\n}", tree.toJSON());
        // An empty tree still gets its two braces on separate lines.
        assertEquals("{\n}", new Tree().toJSON());
    }

    @Test
    public void primitiveArraysBecomeJsonArrays() {
        assertEquals("{\"p\":[1,2]}", tree(new TreeValue("p", new int[]{1, 2})).toMinifiedJSON());
    }

    @Test
    public void aTreeHeldByABranchComesBackFromAParcelAsATree() {
        TreeBranch branch = new TreeBranch("b");
        branch.getChildren().add(new TreeValue("t", tree(new TreeValue("v", "x"))));
        Parcel parcel = Parcel.obtain();
        branch.writeToParcel(parcel, 0);
        // The position is rewound so CREATOR reads from the start of what was written.
        parcel.setDataPosition(0);
        TreeBranch back = (TreeBranch) TreeBranch.CREATOR.createFromParcel(parcel);
        // Equal minified output shows the nested value came back as a Tree and is written the same
        // way.
        assertEquals(branch.toMinifiedJSON(), back.toMinifiedJSON());
    }
}
