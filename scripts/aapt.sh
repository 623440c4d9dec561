#!/usr/bin/env bash
# Unpacks the library AARs (classes onto the class path, res/ to aapt), runs aapt for R.java and the
# resource apk, and writes Robolectric's test_config.properties. Called by Maven in generate-sources.
set -euo pipefail
base=$1; out=$2
aars=$out/aar; classes=$out/classes; gen=$out/generated-sources/r
mkdir -p "$classes" "$gen" "$out/test-classes/com/android/tools"
res_args=(); packages=(com.lanraren.app com.lanraren.resources com.lanraren.res com.lanraren.core
  com.lanraren.common com.lanraren.shared com.lanraren.android.billing com.lanraren.advertising.house)
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"; done
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)" \
  -J "$gen" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=com.lanraren.buscheckerwest
PROPS
