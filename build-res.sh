#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin): unpacks each AAR, puts its classes beside the app's
# (test-scope AARs beside the tests'), and compiles the app's and the AARs' resources with aapt
# into R.java files and target/resources.ap_, which Robolectric loads.
# Arguments: target dir, framework-res.apk, main AARs and all AARs (both ':'-separated).
set -euo pipefail
target=$1 framework=$2 main_aars=$3 all_aars=$4
base=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$target/aars" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res_args=() packages=()
IFS=: read -ra all <<< "$all_aars"
for aar in "${all[@]}"; do
    dir="$target/aars/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    classes="$target/test-classes"
    if [[ ":$main_aars:" == *":$aar:"* ]]; then classes="$target/classes"; fi
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$classes"; fi
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
