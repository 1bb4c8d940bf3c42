#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources); argument: the target folder.
# Unpacks the AARs that copy-dependencies put under target/aar (main ones into target/classes,
# test ones into target/test-classes), then runs aapt over the app's resources and the AARs':
# the R classes go to target/generated-sources/r, the resources package Robolectric reads to
# target/resources.ap_.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=$1
unpack() { # $1: folder under target/aar, $2: classes folder
  for aar in "$target/aar/$1"/*.aar; do
    if [ ! -e "$aar" ]; then continue; fi
    dir=${aar%.aar}
    rm -rf "$dir"
    mkdir -p "$dir" "$2"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*'; fi
    done
  done
}
unpack main "$target/classes"
unpack test "$target/test-classes"
res=(-S "$base/src/main/res")
packages=""
for dir in "$target"/aar/main/*/; do
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1):
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A "$base/src/main/assets" \
  --extra-packages "$packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
