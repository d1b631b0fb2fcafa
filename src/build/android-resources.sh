#!/usr/bin/env bash
# Turns the support-library AARs that Maven resolved into something javac, surefire and Robolectric can use.
#   android-resources.sh <aar files dir> <test aar files dir> <work dir> <classes dir> <test classes dir>
#                        <manifest> <app res dir> <R.java out dir> <resources apk out>
# Needs: unzip, and Debian's aapt + framework-res.apk (apt-get install -y aapt android-framework-res unzip).
set -euo pipefail
export LC_ALL=C   # fixed glob/sort order: the -S order decides overlay precedence and the unpinned type ids
AAR_FILES=$1 TEST_AAR_FILES=$2 WORK=$3 CLASSES=$4 TEST_CLASSES=$5 MANIFEST=$6 APP_RES=$7 GEN=$8 APK=$9
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
for tool in unzip "$AAPT"; do
  command -v "$tool" >/dev/null || { echo "android-resources.sh: '$tool' not found; run: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$FRAMEWORK" ] || { echo "android-resources.sh: $FRAMEWORK missing; run: apt-get install -y android-framework-res" >&2; exit 1; }

# 1. Unpack each AAR into its own folder; its classes.jar (and libs/*.jar) go into the classes dir, so that
#    they are on javac's and surefire's class path (Maven puts no AAR there).
unpack() { # <aar files dir> <classes dir>
  local aar dir jar
  [ -d "$1" ] || return 0
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    if [ ! -e "$aar" ]; then continue; fi
    dir="$WORK/$(basename "$aar" .aar)"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}
rm -rf "$WORK"; mkdir -p "$WORK"
unpack "$AAR_FILES" "$CLASSES"
unpack "$TEST_AAR_FILES" "$TEST_CLASSES"

# 2. aapt: app res first (it wins), then every compile-scope AAR's non-empty res/ as an overlay; one R class per
#    such AAR's package (--extra-packages), so that android.support.v7.appcompat.R etc. exist with the same ids.
res_args=() pkgs=()
for aar in "$AAR_FILES"/*.aar; do
  if [ ! -e "$aar" ]; then continue; fi
  dir="$WORK/$(basename "$aar" .aar)"
  if [ ! -d "$dir/res" ] || [ -z "$(ls -A "$dir/res")" ]; then continue; fi
  res_args+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

rm -rf "$GEN"; mkdir -p "$GEN" "$(dirname "$APK")"
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  -S "$APP_RES" "${res_args[@]}" \
  -A "$(dirname "$APP_RES")/assets" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$APK"
