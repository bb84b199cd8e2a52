#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied,
# puts their classes on the class path, and links the app's resources with theirs through
# Debian's aapt. Out come R.java for the app and for each library package (final ids of one
# table) and target/resources.ap_, the resource table with the assets that Robolectric loads.
# Usage: tools/android-res.sh <framework-res.apk>
set -euo pipefail
cd "$(dirname "$0")/.."
framework=$1
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

# unpack <folder of .aar files> <class folder>
unpack() {
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        local dir="$t/aar/$(basename "$aar" .aar)"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
    done
}
unpack "$t/aars" "$t/classes"
unpack "$t/test-aars" "$t/test-classes"

# aapt v1 refuses some of what newer library resources write: ids declared as <id/>, a format on
# android: attributes in a declare-styleable, and @id/ references before the id is declared.
resources=(-S src/main/res)
packages=()
for dir in $(ls -d "$t"/aar/com.google.android.material.* "$t"/aar/androidx.appcompat.appcompat-1* 2>/dev/null) \
           $(ls -d "$t"/aar/* | grep -v -e '\.material\.material-' -e 'androidx\.appcompat\.appcompat-1'); do
    [ -f "$dir/AndroidManifest.xml" ] || continue
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.cardview.R is the app's own source file
    [ -n "$package" ] && [ "$package" != androidx.cardview ] && packages+=("$package")
    [ -d "$dir/res" ] || continue
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]+")#<attr \1#g' {} +
    find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    resources+=(-S "$dir/res")
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${resources[@]}" -A src/main/assets -I "$framework" \
    -J "$t/generated-sources/r" --extra-packages "$extra" \
    -F "$t/resources.ap_" --output-text-symbols "$t"
