/*
 * Holds a project's code, name and template content as plain strings.
 */
package com.selronex.entity.http;

public class HttpTemplate {
    public String Project;
    public String Content;
    public String ProjectName;
}
