#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into <target>/aar-files: their classes go into
# <target>/classes (the compile and test class path), their resources are linked with the app's by
# Debian's aapt, which writes the libraries' R classes and <target>/resources.ap_ for Robolectric.
# Usage: android-resources.sh <target dir> <framework-res.apk>
set -euo pipefail
T=$1
FW=$2
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r"
for aar in "$T"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aars/$name"
  [ -f "$dir/.done" ] && continue
  rm -rf "$dir"; unzip -q -o "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' -d "$T/classes"
  done
  # Debian's aapt (v1) knows neither aapt2's <id name=…/> shorthand nor android:lStar (API 31).
  find "$dir/res" -path '*/values*/*.xml' -exec sed -i \
    -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} + 2>/dev/null || true
  touch "$dir/.done"
done
res=(-S src/main/res)
pkgs=()
for dir in "$T"/aars/*/; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app keeps its own hand-written R classes.
rm -rf "$T/generated-sources/r/com/tormevan"
