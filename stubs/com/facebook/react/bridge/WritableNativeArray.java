/*
 * Stand-in for React Native's WritableNativeArray, whose storage lives in React Native's JNI
 * library, which no JVM here can load. It keeps the same array in Java, as JavaOnlyArray does, and
 * is compiled before React Native's jar so that it takes that class's place.
 */
package com.facebook.react.bridge;

public class WritableNativeArray extends JavaOnlyArray {
}
