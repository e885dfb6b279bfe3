// Stand-in for Umeng's UpdateResponse (com.umeng.update), which no registry here serves: the
// details of an available update; the stand-in never has one.
package com.umeng.update;

public class UpdateResponse {
}
