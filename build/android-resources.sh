#!/usr/bin/env bash
# Unpacks the resolved AARs onto the class path and runs Debian's aapt over the app's and the AARs' res/:
# R.java for every R package the code imports (one resource table, same ids) and the resource apk Robolectric reads.
# Usage: android-resources.sh <target dir> <framework-res.apk> <R.java dir>
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aars
classes=$target/classes
gen=$3
# The project's own R packages (com.jrummyapps.android.codeeditor.R is hand-written, so it is left out).
packages=com.jrummyapps.buildpropeditor:com.jrummyapps.texteditor:com.jrummyapps.android.template:com.jrummyapps.android.fileproperties:com.jrummyapps.android.filepicker:com.jrummyapps.android.common:com.jrummyapps.android.radiant:com.jrummyapps.android.fileicons:com.jrummyapps.android.directorypicker

mkdir -p "$aars" "$classes" "$gen"
resdirs=()
for aar in $(tr ':' ' ' < "$target/aars.txt"); do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$classes"; fi
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"; done
    rm -f "$classes/META-INF/MANIFEST.MF"
    # aapt 1 rejects <id name="x"/> in values.
    if [ -d "$dir/res" ]; then
      grep -rl '<id name=' "$dir/res" | xargs -r sed -i 's|<id name=\("[^"]*"\)\s*/>|<item type="id" name=\1/>|g' || true
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages=$packages:$pkg
  fi
done

# Test-only AARs (androidx.test:monitor, which Robolectric needs) go to the test class path.
for aar in $(tr ':' ' ' < "$target/aars-test.txt"); do
  dir=$aars/test/$(basename "$aar" .aar)
  if ! grep -q "$aar" "$target/aars.txt" && [ ! -d "$dir" ]; then
    mkdir -p "$target/test-classes" "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$target/test-classes"; fi
    rm -f "$target/test-classes/META-INF/MANIFEST.MF"
  fi
done

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  "${assets[@]}" -I "$framework" -J "$gen" -F "$target/resources.apk" --extra-packages "$packages"
