#!/bin/bash
# Stand-in for the Android SDK platform that Debian doesn't ship: makes a writable SDK folder in
# $1 from Debian's /usr/lib/android-sdk (symlinked) plus platforms/android-23, whose android.jar
# is com.google.android:android:4.1.1.4 from Maven Central. Point sdk.dir at $1.
set -e
sdk=$(mkdir -p "$1" && cd "$1" && pwd)
for entry in /usr/lib/android-sdk/*; do
    ln -sfn "$entry" "$sdk/$(basename "$entry")"
done
platform=$sdk/platforms/android-23
mkdir -p "$platform"
mvn -B -q dependency:copy -Dartifact=com.google.android:android:4.1.1.4 -DoutputDirectory="$platform"
mv "$platform/android-4.1.1.4.jar" "$platform/android.jar"
cat > "$platform/source.properties" <<PROPERTIES
Pkg.Desc=Android SDK Platform 6.0
Pkg.Revision=1
Platform.Version=6.0
AndroidVersion.ApiLevel=23
Layoutlib.Api=15
Layoutlib.Revision=1
Platform.MinToolsRev=22
PROPERTIES
printf 'ro.build.version.sdk=23\nro.build.version.release=6.0\n' > "$platform/build.prop"
