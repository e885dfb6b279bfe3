#!/usr/bin/env bash
# Run by exec-maven-plugin in the generate-sources phase, right after
# maven-dependency-plugin:copy-dependencies has copied every AAR dependency
# (transitive ones too) to
#   target/aar/main/<groupId>.<artifactId>-<version>.aar   (compile/runtime scope)
#   target/aar/test/<groupId>.<artifactId>-<version>.aar   (test-only, e.g. androidx.test:monitor)
# It then
#   1. unzips each AAR next to itself;
#   2. extracts each AAR's classes.jar (and libs/*.jar) into target/classes (main AARs) or
#      target/test-classes (test AARs), which are on javac's, the annotation processor's
#      and surefire's class paths;
#   3. runs aapt over the app's res/ plus every main AAR's res/ (app first = wins), writing
#      R.java for the app package and for every library package (--extra-packages) into
#      target/generated-sources/r, and the binary resource table target/resources.ap_ that
#      Robolectric loads (see src/test/resources/com/android/tools/test_config.properties).
# Needs: bash, unzip, aapt and framework-res.apk (Debian: apt-get install aapt android-framework-res).
set -euo pipefail

BASEDIR=${1:?usage: aar-prep.sh BASEDIR BUILD_DIR}
BUILD=${2:?usage: aar-prep.sh BASEDIR BUILD_DIR}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_RES="$BASEDIR/src/main/res"
GEN="$BUILD/generated-sources/r"

command -v "$AAPT" >/dev/null || { echo "aar-prep: aapt not found (apt-get install aapt)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "aar-prep: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -n1; }

extract_jars() { # $1 = unpacked AAR dir, $2 = class output dir
    mkdir -p "$2"
    local jar
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2"
    done
    return 0
}

shopt -s nullglob
app_pkg=$(manifest_package "$MANIFEST")
res_args=(-S "$APP_RES")
pkgs=()

for f in "$BUILD"/aar/main/*.aar "$BUILD"/aar/test/*.aar; do
    rm -rf "${f%.aar}"
    unzip -qq -o "$f" -d "${f%.aar}"
done

for aar in "$BUILD"/aar/main/*/; do
    aar=${aar%/}
    extract_jars "$aar" "$BUILD/classes"
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "$aar/res")
    fi
    pkg=$(manifest_package "$aar/AndroidManifest.xml")
    if [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ]; then
        pkgs+=("$pkg")
    fi
done
for aar in "$BUILD"/aar/test/*/; do
    extract_jars "${aar%/}" "$BUILD/test-classes"
done

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# one assets folder for aapt: the app's src/main/assets plus the assets/ of plain jar dependencies
# (unpacked by maven-dependency-plugin's unpack-jar-assets; AMap's markers need them)
ASSETS="$BUILD/assets"
rm -rf "$ASSETS"
mkdir -p "$ASSETS"
[ -d "$BUILD/jar-assets/assets" ] && cp -r "$BUILD/jar-assets/assets/." "$ASSETS/"
[ -d "$BASEDIR/src/main/assets" ] && cp -r "$BASEDIR/src/main/assets/." "$ASSETS/"
asset_args=(-A "$ASSETS")

rm -rf "$GEN"
mkdir -p "$GEN"
# one harmless libpng warning comes from ultra-ptr's PNG: drop it, keep every other message
"$AAPT" package -f -m \
    --auto-add-overlay \
    --extra-packages "$extra" \
    -M "$MANIFEST" \
    "${res_args[@]}" \
    ${asset_args[@]+"${asset_args[@]}"} \
    -I "$FRAMEWORK_RES" \
    -J "$GEN" \
    -F "$BUILD/resources.ap_" \
    2> >(grep -v 'libpng warning: iCCP: known incorrect sRGB profile' >&2)
