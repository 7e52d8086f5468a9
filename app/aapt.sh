#!/usr/bin/env bash
# Makes R (for the app and every library package with resources) and the resource package that
# Robolectric loads, with Debian's aapt 1; the app's res comes first so it wins. Then writes the
# test_config.properties through which Robolectric finds that package, the manifest and assets.
# Usage: aapt.sh <src root> <target dir> <unpacked AARs dir> <framework-res.apk>
set -euo pipefail
src=$(cd "$1" && pwd); target=$2; aars=$3; framework=$4
mkdir -p "$target/generated-sources/r" "$target/assets" "$target/test-classes/com/android/tools"
args=(-S "$src/main/res")
packages=()
for dir in "$aars"/*/; do
  if [ -d "$dir/res" ]; then
    args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$src/main/AndroidManifest.xml" -I "$framework" \
  "${args[@]}" --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=org.fennozo.android
PROPS
