#!/usr/bin/env bash
# Compiles the app's res/ together with the res/ of every unpacked AAR with Debian's aapt (v1),
# writing R.java for the app package and for every library package, and a resource APK for Robolectric.
# usage: aapt.sh AAR_FILES_DIR AAR_DIR APP_RES MANIFEST OUT_DIR ASSETS_DIR
set -euo pipefail
AAR_FILES=$1 AAR_DIR=$2 APP_RES=$3 MANIFEST=$4 OUT=$5 ASSETS=$6
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

# unpack each AAR to AAR_DIR/<groupId>.<artifactId>/ (plain 'jar', which every JDK has)
AAR_FILES=$(cd "$AAR_FILES" && pwd)
for f in "$AAR_FILES"/*.aar; do
  d="$AAR_DIR/$(basename "$f" .aar)"
  if [ ! -f "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$f") && touch "$d/.unpacked"
  fi
done

res_args=(-S "$APP_RES")          # first -S wins on conflicts: app first
pkgs=()
for d in "$AAR_DIR"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  # only AARs that ship resources have code that reads their own R class (R_FOR_ALL_AARS=1: every AAR)
  if [ -n "$(find "$d/res" -type f 2>/dev/null | head -1)" ] || [ -n "${R_FOR_ALL_AARS:-}" ]; then
    [ -d "$d/res" ] && res_args+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
# AndroidX AARs (ExoPlayer -> androidx.media -> androidx.core) define the same enum/flag attrs as support-compat 28
# (fontStyle, fontProviderFetchStrategy...): aapt v1 rejects any second enum/flag definition, so keep only the first
res_dirs=(); for ((i = 1; i < ${#res_args[@]}; i += 2)); do res_dirs+=("${res_args[i]}"); done
java "$(dirname "$0")/DedupeAttrs.java" "${res_dirs[@]}"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

mkdir -p "$OUT/generated-sources/r"
rm -f "$OUT/app-resources.apk"
set -x
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${res_args[@]}" -A "$ASSETS" \
  -I "$FRAMEWORK" \
  --extra-packages "$extra" \
  -J "$OUT/generated-sources/r" \
  --output-text-symbols "$OUT" \
  -F "$OUT/app-resources.apk"
cp "$MANIFEST" "$OUT/AndroidManifest.xml"
