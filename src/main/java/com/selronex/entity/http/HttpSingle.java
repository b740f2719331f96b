/*
 * Holds a project's code, name and content, plus a video string.
 */
package com.selronex.entity.http;

public class HttpSingle {
    public String Project;
    public String Content;
    public String ProjectName;
    public String Video;
}
