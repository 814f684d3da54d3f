#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (their classes onto the class path) and compiles the
# resources with aapt into R classes and the resource package that Robolectric reads.
set -e
T="$1"; FRAMEWORK="$2"; BASE="$(cd "$(dirname "$0")" && pwd)"
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
unpack() { # aar, folder, class output
    mkdir -p "$2"; unzip -qo "$1" -d "$2"
    for j in "$2/classes.jar" "$2"/libs/*.jar; do
        [ ! -f "$j" ] || unzip -qqo "$j" -d "$3"
    done
    return 0
}
first=(); rest=(); pkgs=vn.lanvetra.reviewlibrary
for a in "$T"/aars/*.aar; do
    d="$T/aar/$(basename "$a" .aar)"
    unpack "$a" "$d" "$T/classes"
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        case "$d" in *rey5137*|*lecho*) first+=(-S "$d/res");; *) rest+=(-S "$d/res");; esac
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
for a in "$T"/test-aars/*.aar; do
    [ -f "$a" ] && unpack "$a" "$T/aar/test-$(basename "$a" .aar)" "$T/test-classes"
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
    -S "$BASE/src/main/res" "${first[@]}" "${rest[@]}" --extra-packages "$pkgs" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
