/*
 * Stand-in for React Native's WritableNativeMap, whose storage lives in React Native's JNI library,
 * which no JVM here can load. It keeps the same map in Java, as JavaOnlyMap does, and is compiled
 * before React Native's jar so that it takes that class's place.
 */
package com.facebook.react.bridge;

public class WritableNativeMap extends JavaOnlyMap {
}
