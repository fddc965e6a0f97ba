#!/usr/bin/env bash
# Android part of the plain-Maven build, run by exec-maven-plugin in generate-sources:
#   android-prepare.sh MAIN_AARS ALL_AARS   (':'-separated .aar lists from build-classpath)
# 1. unzips each AAR's classes into target/classes (test-only AARs: target/test-classes);
# 2. compiles src/main/res and the AARs' res/ with aapt2, links them against Debian's
#    framework-res.apk into target/resources.ap_;
# 3. writes R.java for the app and every library package into target/generated-sources/aapt;
# 4. writes the test_config.properties that Robolectric reads.
set -euo pipefail

MAIN_LIST=$1
ALL_LIST=$2
BASEDIR=$(pwd)
T=$BASEDIR/target
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/aapt

[ -f "$FRAMEWORK_RES" ] || { echo "missing $FRAMEWORK_RES: apt-get install aapt android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/aapt" "$GEN"
mkdir -p "$T/aar" "$T/aapt/flat" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

list() { [ -s "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
# unzip exits 1 for warnings (e.g. an empty classes.jar)
unz() { unzip -qq -o "$1" -d "$2" || [ $? -eq 1 ]; }
manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

mapfile -t main_aars < <(list "$MAIN_LIST")
mapfile -t all_aars < <(list "$ALL_LIST")

app_package=$(manifest_package "$MANIFEST")
overlays=()
packages=()
i=0
for aar in "${all_aars[@]}"; do
  i=$((i + 1))
  dir=$T/aar/$(printf '%03d' $i)-$(basename "$aar" .aar)
  unz "$aar" "$dir"
  is_main=no
  for m in "${main_aars[@]}"; do [ "$m" = "$aar" ] && is_main=yes && break; done
  if [ $is_main = yes ]; then classes=$T/classes; else classes=$T/test-classes; fi
  [ -f "$dir/classes.jar" ] && unz "$dir/classes.jar" "$classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unz "$jar" "$classes"; done
  [ $is_main = yes ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    flat=$T/aapt/flat/$(basename "$dir").zip
    aapt2 compile --dir "$dir/res" -o "$flat"
    # class-path order lists a library before what it builds on; with -R the last one wins
    overlays=(-R "$flat" "${overlays[@]}")
  fi
  if [ -s "$dir/R.txt" ]; then
    pkg=$(manifest_package "$dir/AndroidManifest.xml")
    [ -n "$pkg" ] && [ "$pkg" != "$app_package" ] && packages+=("$pkg")
  fi
done

aapt2 compile --dir "$RES" -o "$T/aapt/flat/app.zip"

aapt2 link -o "$T/resources.ap_" \
  -I "$FRAMEWORK_RES" \
  --manifest "$MANIFEST" \
  --auto-add-overlay \
  "${overlays[@]}" -R "$T/aapt/flat/app.zip" \
  --java "$GEN" --extra-packages "$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$app_package
EOT
