/*
 * Holds one configuration entry: a name, its description and its value, all as strings.
 */
package com.selronex.entity.http;

public class HttpConfig {
    public String Name;
    public String Description;
    public String Value;
}
