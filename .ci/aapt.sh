#!/usr/bin/env bash
# Unpacks the support-library AARs (classes into target/classes, test AARs into target/test-classes)
# and runs aapt to make R for the app and every AAR package. Called by the pom in generate-sources.
set -euo pipefail
base=$1; target=$2
unpack() { # $1 folder of .aar files, $2 classes output
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
      rm -rf "$dir.tmp"; mkdir -p "$dir.tmp"; unzip -qo "$aar" -d "$dir.tmp"
      for jar in "$dir.tmp"/classes.jar "$dir.tmp"/libs/*.jar; do
        if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
      done
      mv "$dir.tmp" "$dir"
    fi
  done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"
args=(); pkgs=()
for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/obtetro.apk"
