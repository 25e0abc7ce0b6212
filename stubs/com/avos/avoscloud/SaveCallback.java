/*
 * Stand-in for the LeanCloud SDK (com.avos.avoscloud.SaveCallback), which is not served by any
 * package registry.
 */
package com.avos.avoscloud;

public abstract class SaveCallback {

    public abstract void done(AVException e);
}
