#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpack the AARs' classes, compile the AIDL
# interfaces, and let aapt make R and the resource package Robolectric loads (with the manifest,
# whose receivers Robolectric registers).
# Args: <aar folder> <target folder> <framework-res.apk>
set -euo pipefail
aars=$1; target=$2; framework=$3
gen=$target/generated-sources/android
rm -rf "$gen" && mkdir -p "$gen" "$target/classes" "$target/aar-res" \
  "$target/generated-resources/com/android/tools"

res_args=(); packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar); out=$target/aar-res/$name
  if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
    rm -rf "$out" && mkdir -p "$out" && (cd "$out" && unzip -qo "$aar")
    [ -f "$out/classes.jar" ] && (cd "$target/classes" && jar xf "$out/classes.jar")
    # this aapt predates the <id name=".."/> form of values, and its framework (API 29) android:lStar
    [ -d "$out/res/values" ] && sed -i -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e '/<attr name="android:lStar"\/>/d' "$out"/res/values/*.xml
  fi
  if [ -d "$out/res" ] && [ -n "$(ls "$out/res")" ]; then
    res_args+=(-S "$out/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
done

echo "parcelable android.os.Bundle;" > "$target/framework.aidl"
find src/main/aidl -name '*.aidl' | while read -r f; do aidl -p"$target/framework.aidl" -Isrc/main/aidl -o"$gen" "$f"; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  $([ -d src/main/assets ] && echo -A src/main/assets) -I "$framework" ${extra:+--extra-packages "$extra"} -F "$target/resources.ap_"
cat > "$target/generated-resources/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.garvarex.troy
PROPS
