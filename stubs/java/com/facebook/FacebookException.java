/*
 * Stand-in for the Facebook SDK's FacebookException (com.facebook.android:facebook-core). Not the
 * real library: the error type of FacebookCallback.onError (the stand-in login never fails).
 */
package com.facebook;

/**
 * Has only a no-argument constructor, unlike the real class, which also takes a message.
 */
public class FacebookException extends RuntimeException {
}
