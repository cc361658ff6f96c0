#!/bin/sh
# Makes libs/libs.jar, before Maven starts, from what Maven can't take as it is: React Native's Java
# library from its npm package, with com.facebook.react.R made from its R.txt, and the classes of
# the AARs that the build and the tests need.
set -e
cd "$(dirname "$0")"
[ -f libs/libs.jar ] && exit 0
rm -rf libs
mkdir -p libs/classes
cd libs
npm pack --silent react-native@0.59.10 >/dev/null
tar xzf react-native-*.tgz --strip-components=7 package/android/com/facebook/react/react-native/0.59.10/react-native-0.59.10.aar
for artifact in com.facebook.fresco:fbcore:1.10.0 com.android.support:support-compat:28.0.0 androidx.test:monitor:1.8.0; do
  mvn -q -B dependency:copy -Dartifact="$artifact:aar" -DoutputDirectory=.
done
for aar in *.aar; do
  unzip -o -q "$aar" classes.jar
  unzip -o -q classes.jar -d classes
done
rm -rf classes/META-INF
unzip -o -q react-native-0.59.10.aar R.txt
awk 'BEGIN { print "package com.facebook.react;\npublic final class R {" }
     $2 != c { if (c) print "}"; c = $2; print "public static final class " c " {" }
     { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); print "public static " $1 " " $3 " = " v ";" }
     END { print "}\n}" }' R.txt > R.java
javac -nowarn -d classes R.java
jar cf libs.jar -C classes .
