#!/usr/bin/env bash
# Links the Android resources with Debian's aapt2 (run by Maven in generate-sources):
# unpacks each AAR's classes into target/classes, compiles each library's and the app's res/,
# links them against framework-res.apk into target/app.ap_ and R.java, and writes Robolectric's
# test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
t=$base/target
mkdir -p "$t/classes" "$t/res" "$t/aar-x" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
libs=()
pkgs=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar-x/$name
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*' >/dev/null
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$t/res/$name.zip"
    libs+=(-R "$t/res/$name.zip")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
aapt2 compile --dir src/main/res -o "$t/res/app.zip"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml -o "$t/app.ap_" \
  --java "$t/generated-sources/r" --auto-add-overlay \
  "${libs[@]}" -R "$t/res/app.zip" -A src/main/assets --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$t/app.ap_
android_custom_package=com.jaltelor.leddisplay
PROPS
