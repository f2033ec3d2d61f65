/*
 * Defines integer constant ids for requests; login is 1.
 */
package com.pelviza.http;

public class HttpIds {
    public final static int login = 1;
}
