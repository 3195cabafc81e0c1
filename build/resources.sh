#!/usr/bin/env bash
# Resource step of the Maven build (see README): unpacks each library aar's classes into
# target/classes, compiles each aar's res and the app's res with Debian's aapt2 and links them
# into target/resources.ap_ for Robolectric, writing R for every library package.
# Usage: resources.sh <target dir> <generated R source dir>
set -euo pipefail
target=$1 gen=$2
base=$(cd "$(dirname "$0")/.." && pwd)
work=$target/aapt
rm -rf "$work" "$gen"
mkdir -p "$work" "$gen" "$target/classes"
links=() packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes"
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        # The API 29 framework lacks android:lStar (API 31); Compose never reads that entry.
        grep -rl 'android:lStar' "$dir/res" | xargs -r sed -i '/android:lStar/d' || true
        aapt2 compile --dir "$dir/res" -o "$work/$name.zip"
        links+=(-R "$work/$name.zip")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt2 compile --dir "$base/src/main/res" -o "$work/app.zip"
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
    --manifest "$base/src/main/AndroidManifest.xml" --auto-add-overlay \
    "${links[@]}" -R "$work/app.zip" --java "$gen" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -o "$target/resources.ap_"
# The app's own R is the hand-written one in src/main/java; res/values/public.xml pins its ids.
rm -f "$gen/com/example/myapplicationAIO/R.java"
mkdir -p "$target/assets"
