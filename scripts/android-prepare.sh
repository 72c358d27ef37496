#!/usr/bin/env bash
# Prepares the Android parts that Maven can't: unpacks each AAR that maven-dependency-plugin copied to target/aars
# (its classes go to target/classes, where javac and the tests find them) and links the app's resources with the
# libraries' against Debian's framework-res.apk with aapt, writing R.java for the app and for each library package
# (target/generated-sources/r) and the resource package that Robolectric loads (target/resources.ap_). Pre-AndroidX
# jars in target/jetify are pointed at AndroidX (scripts/Jetify.java) into target/classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
res_args=() packages=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$T/classes"
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for jar in "$T"/jetify/*.jar; do
  if [ ! -f "$jar.done" ] || [ "$jar" -nt "$jar.done" ]; then
    java scripts/Jetify.java "$jar" "$T/classes" && touch "$jar.done"
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
