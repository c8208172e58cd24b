#!/usr/bin/env bash
# Runs at generate-sources (see pom.xml): unpacks the AARs that target/aars.txt lists, puts their
# classes into target/classes (so they are on the compile and test classpaths) and runs Debian's
# aapt on the app's and the AARs' resources, giving the R sources and target/resources.ap_, the
# resource and asset package that Robolectric reads.
set -euo pipefail
target="$1"
base="$(dirname "$target")"
aars="$target/aars"
gen="$target/generated-sources/r"
rm -rf "$aars" "$gen"
mkdir -p "$aars" "$gen" "$target/classes"

res_args=()
packages=()
# read fails at the end of a line without a newline, as the list is written.
IFS=: read -ra files < "$target/aars.txt" || true
for aar in "${files[@]}"; do
    dir="$aars/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Resources written for aapt2, in the forms that aapt1 reads.
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
            -e 's/<id name=/<item type="id" name=/g' \
            -e 's/(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"/\1/g' \
            -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's/"@id\//"@+id\//g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# aapt1 takes the first -S that holds a resource, so the app's own res comes first.
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
