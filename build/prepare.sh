#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (pom.xml):
#  1. stages src/main/java less the files listed in build/excluded.txt into target/staged-java;
#  2. puts each AAR's classes.jar (and libs/*.jar) into target/classes (main) or target/test-classes (test);
#  3. makes R for the app and for each library with resources, and the resources APK Robolectric reads,
#     with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/staged-java"; mkdir -p "$T/staged-java"
cp -r src/main/java/. "$T/staged-java/"
# Stand-ins for outside services (stubs/, see README) are compiled with the app.
[ -d stubs/src/main/java ] && cp -r stubs/src/main/java/. "$T/staged-java/"
{ grep -v '^\s*\(#\|$\)' build/excluded.txt || true; } | while read -r f; do rm -f "$T/staged-java/$f"; done

# The AAR classes are unpacked once into target/aar-classes/<kind>; target/classes and
# target/test-classes start from them on every build, so no class of a file now on the list lingers.
for kind in main test; do
  out=$T/classes; [ "$kind" = test ] && out=$T/test-classes
  cache=$T/aar-classes/$kind
  mkdir -p "$cache" "$T/aar/$kind"
  for aar in "$T/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/$kind/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
      mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -e "$j" ]; then unzip -q -o "$j" -d "$cache" || [ $? -eq 11 ]; fi
      done
    fi
  done
  rm -rf "$out"; cp -r "$cache" "$out"
done

# Library resources: aapt 1 wants <item type="id">, and knows no android:lStar (its framework is Android 10).
res_args=(); pkgs=()
rm -rf "$T/aar-res"; mkdir -p "$T/aar-res"
for d in "$T"/aar/main/*/; do
  [ -s "$d/R.txt" ] && [ -d "$d/res" ] || continue
  n=$(basename "$d"); cp -r "$d/res" "$T/aar-res/$n"
  find "$T/aar-res/$n" -name '*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' -e '/<attr name="android:lStar"\s*\/>/d' -e '/android:lStar=/d' {} +
  res_args+=(-S "$T/aar-res/$n")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $( [ -d stubs/src/main/res ] && echo -S stubs/src/main/res ) -S src/main/res "${res_args[@]}" \
  $( [ -d src/main/assets ] && echo -A src/main/assets ) -I /usr/share/android-framework-res/framework-res.apk \
  --min-sdk-version 21 --target-sdk-version 34 -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/resources.ap_"
