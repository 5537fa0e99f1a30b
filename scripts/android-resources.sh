#!/usr/bin/env bash
# Unpacks the Android archives that Maven copied to target/aars, puts their classes into
# target/classes, and makes R.java and the resource table with Debian's aapt; then tells
# Robolectric where the manifest and the resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
aars=target/aars
mkdir -p target/classes target/test-classes/com/android/tools target/generated-sources/r
res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$aars/exploded/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qqo "$jar" -d target/classes
        done
    fi
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        packages+=("$package")
        # the androidx archives repeat the support library's resources: only their package is kept
        case "$name" in androidx.*) ;; *) res_args+=(-S "$dir/res") ;; esac
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/resources.ap_
android_custom_package=com.welmelor.service
PROPS
