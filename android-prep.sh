#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the copied AndroidX libraries into target/classes,
# compiles the app's and the libraries' resources with Debian's aapt into R classes and resources.ap_,
# and writes the config through which Robolectric finds the manifest and resources.
set -euo pipefail
T=$1
LIBS=$T/android-libs; AARS=$T/aars; GEN=$T/generated-sources/r; W=$T/aapt
FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $FW ] || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf "$GEN" "$W" "$AARS"; mkdir -p "$GEN" "$W/res" "$W/assets" "$AARS" "$T/classes"
for f in "$LIBS"/*.jar; do unzip -q -o "$f" -d "$T/classes"; done
for f in "$LIBS"/*.aar; do
  n=$(basename "$f" .aar); mkdir -p "$AARS/$n"
  unzip -q -o "$f" -d "$AARS/$n"
  for j in "$AARS/$n/classes.jar" "$AARS/$n"/libs/*.jar; do
    [ -f "$j" ] && unzip -q -o "$j" -d "$T/classes"
  done
done
S_ARGS=(-S src/main/res); PKGS=()
for d in "$AARS"/*/; do
  n=$(basename "$d")
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && PKGS+=("$pkg")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" "$W/res/$n"
    S_ARGS+=(-S "$W/res/$n")
  fi
  if [ -d "$d/assets" ]; then cp -r "$d/assets/." "$W/assets/"; fi
done
# Debian's aapt is Android 10's: it wants <item type="id"> for ids, and its framework lacks android:lStar,
# which becomes a local attr so that R.styleable.*_android_lStar still exists for androidx.core.
find "$W/res" -name '*.xml' -path '*/values*' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
grep -rl "android:lStar" "$W/res" | xargs -r sed -i -E \
  -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
  -e 's# android:lStar="[^"]*"##g' \
  -e '/<item name="android:lStar">.*<\/item>/d'
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${S_ARGS[@]}" \
  -A "$W/assets" -I $FW -J "$GEN" -F "$W/resources.ap_" --extra-packages "$EXTRA"
javac -nowarn -d "$T/classes" $(find "$GEN" -name '*.java')
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$W/res
android_merged_assets=$W/assets
android_resource_apk=$W/resources.ap_
android_custom_package=com.example.risenatlas
P
