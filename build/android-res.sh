#!/bin/bash
# generate-sources step, run by exec-maven-plugin:  bash build/android-res.sh <target dir>
#  0. unzip every AAR listed by maven-dependency-plugin:build-classpath in target/aars.txt
#  1. AAR classes.jar (+ libs/*.jar) -> target/classes   (on the compile and the test class path)
#  2. AAR res -> target/aar-res/<aar>/, made aapt1-compatible (build/aapt1-compat.py res)
#  3. aapt -> target/generated-sources/r/<app pkg>/R.java and target/resources.ap_ (binary resources)
#  4. R.java post-processing, one identical R per library package (build/aapt1-compat.py rjava)
# Needs Debian packages aapt, android-framework-res, unzip, python3.
set -euo pipefail
T=$1
B=$(cd "$(dirname "$0")/.." && pwd)
APP_PKG=com.qs.qserp
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

# up to date? (nothing newer than the resource apk among the inputs)
if [ -f "$T/resources.ap_" ] && [ -d "$T/classes/androidx" ] && [ -f "$T/generated-sources/r/${APP_PKG//.//}/R.java" ] &&
   [ -z "$(find "$B/src/main/res" "$B/src/main/AndroidManifest.xml" "$B/build" "$T/aars.txt" -newer "$T/resources.ap_" -print -quit)" ]; then
  echo "android-res: up to date"; exit 0
fi

rm -rf "$T/aar"; mkdir -p "$T/aar" "$T/classes"
rm -rf "$T/aar-res" "$T/generated-sources/r"; mkdir -p "$T/aar-res" "$T/generated-sources/r"
tr ':' '\n' < "$T/aars.txt" | while read -r f; do
  [ -n "$f" ] || continue
  d=$T/aar/$(basename "$f" .aar); mkdir -p "$d"; unzip -q -o "$f" -d "$d"
done
for j in "$T"/aar/*/classes.jar "$T"/aar/*/libs/*.jar; do
  [ -f "$j" ] && unzip -q -o "$j" -x 'META-INF/*' -d "$T/classes" >/dev/null
done

# -S order = overlay priority: app first, then material before appcompat before the rest
args=(); pkgs=()
for d in $( (ls -d "$T"/aar/material-[0-9]* "$T"/aar/appcompat-[0-9]* "$T"/aar/*) 2>/dev/null | awk '!seen[$0]++'); do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  n=$(basename "$d"); cp -r "$d/res" "$T/aar-res/$n"; args+=(-S "$T/aar-res/$n")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
python3 "$B/build/aapt1-compat.py" res "$T"/aar-res/*

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${args[@]}" \
  -I "$FW" -J "$T/generated-sources/r" -F "$T/resources.ap_"
python3 "$B/build/aapt1-compat.py" rjava "$T/generated-sources/r" "$APP_PKG" "${pkgs[@]}" im.oncloud.cpad.platekeyboard
echo "android-res: $(find "$T/generated-sources/r" -name R.java | wc -l) R.java, $T/resources.ap_"
