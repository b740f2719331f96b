/*
 * Pairs a project code and project name with its script content, all as strings.
 */
package com.selronex.entity.http;

public class HttpScript {
    public String Project;
    public String ProjectName;
    public String Content;
}
