/*
 * Declares a single onSuccess callback for implementers to receive success notices.
 */
package com.selratix.entity;

public interface ISoundPoolLoaded {
    public void onSuccess();
}
