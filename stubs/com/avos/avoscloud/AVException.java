/*
 * Stand-in for the LeanCloud SDK (com.avos.avoscloud.AVException), which is not served by any
 * package registry.
 */
package com.avos.avoscloud;

public class AVException extends Exception {
}
