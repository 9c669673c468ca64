#!/usr/bin/env bash
# Run by Maven (antrun) after copy-dependencies: unpacks each AAR of target/aars, puts its classes
# into target/classes, and links the app's resources with theirs through Debian's aapt, giving R for
# the app and each library package and target/resources.ap_, the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/generated-sources/r
res=()
packages=()
for aar in $t/aars/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d $t/classes; fi
    done
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
    fi
    if [ -d "$d/res/values" ]; then
        # aapt v1 takes <item type="id"/>, not the <id/> tag of newer AARs.
        sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $t/resources.ap_
