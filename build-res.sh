#!/usr/bin/env bash
# Called by Maven (generate-sources): unpacks the AARs that dependency:copy-dependencies left in
# target/aars, puts their classes on the class paths, and links the app's resources with theirs
# through aapt into R classes (target/generated-sources/r) and the .ap_ that Robolectric loads.
# Usage: build-res.sh AAPT FRAMEWORK_RES_APK
set -euo pipefail
aapt=$1
framework=$2
t=target
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

unpack() { # unpack() DIR_OF_AARS CLASSES_DIR
    for a in "$1"/*.aar; do
        [ -e "$a" ] || continue
        d="$t/aar/$(basename "$a" .aar)"
        if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
            rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$a" -d "$d"
        fi
        for j in "$d"/classes.jar "$d"/libs/*.jar; do
            if [ -e "$j" ]; then unzip -q -o "$j" -d "$2"; fi
        done
    done
}
unpack "$t/aars/main" "$t/classes"
unpack "$t/aars/test" "$t/test-classes"

args=()
packages=()
for a in "$t"/aars/main/*.aar; do
    d="$t/aar/$(basename "$a" .aar)"
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        args+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
"$aapt" package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${args[@]}" "${assets[@]}" --extra-packages "$extra" \
    -J "$t/generated-sources/r" -F "$t/app.ap_"
