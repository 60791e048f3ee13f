#!/usr/bin/env bash
# Android resources for the Maven build: unpacks the AAR libraries, jetifies the old support-library ones,
# puts their classes on the class path, links src/main/res with Debian's aapt into R and target/resources.ap_,
# and writes Robolectric's test_config.properties.   Args: <basedir> <builddir> <app package>
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3
AARS=$OUT/aar; WORK=$OUT/res-work; TOOLS=$OUT/tools
rm -rf "$AARS" "$WORK" "$OUT/generated-sources/r"
mkdir -p "$AARS" "$WORK" "$OUT/classes" "$OUT/test-classes" "$OUT/generated-sources/r" "$OUT/generated-test-resources/robolectric/com/android/tools"

fix_res() {
  find "$1" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]+)"[[:space:]]*/>#<attr name="\1"/>#g' \
    -e 's#<attr name="(android:[^"]+)" format="[^"]*"[[:space:]]*/>#<attr name="\1"/>#g'
  find "$1" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
}

# Framework table for aapt's -I: android-all 14's manifest and resources.arsc.
(cd "$WORK" && unzip -q -o "$TOOLS/android-all-aapt.jar" AndroidManifest.xml resources.arsc && zip -q android-fw.zip AndroidManifest.xml resources.arsc)

# Test-only AARs (androidx.test): their classes go to the test class path.
for f in "$OUT"/aar-files-test/*.aar; do
  [ -e "$OUT/aar-files/$(basename "$f")" ] && continue
  d=$(mktemp -d); unzip -q -o "$f" classes.jar -d "$d"; (cd "$OUT/test-classes" && unzip -q -o "$d/classes.jar"); rm -rf "$d"
done

JETIFIER_CP=$(ls "$TOOLS"/*.jar | grep -v android-all | tr '\n' ':')
MATERIAL=(); APPCOMPAT=(); RES_ARGS=(); EXTRA=()
for f in "$OUT"/aar-files/*.aar; do
  name=$(basename "$f" .aar); dir=$AARS/$name
  mkdir -p "$dir"; unzip -q -o "$f" -d "$dir"
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [[ $pkg != androidx.* ]] && [ -f "$dir/classes.jar" ] && [ "$(unzip -p "$dir/classes.jar" | grep -c 'android/support/' || true)" != 0 ]; then
    java -cp "$JETIFIER_CP" "$BASE/build-tools/Jetify.java" "$f" "$WORK/$name-jetified.aar"
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$WORK/$name-jetified.aar" -d "$dir"
  fi
  fix_res "$dir"
  [ -f "$dir/classes.jar" ] && (cd "$OUT/classes" && unzip -q -o "$dir/classes.jar")
  for j in "$dir"/libs/*.jar; do [ -e "$j" ] && (cd "$OUT/classes" && unzip -q -o "$j"); done
  if [ -d "$dir/res" ]; then
    case $name in material-*) MATERIAL=(-S "$dir/res");; appcompat-*) APPCOMPAT+=(-S "$dir/res");; *) RES_ARGS+=(-S "$dir/res");; esac
  fi
  [ -s "$dir/R.txt" ] && EXTRA+=("$pkg")
done

cp -r "$BASE/src/main/res" "$WORK/app-res"; fix_res "$WORK/app-res"
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$WORK/android-fw.zip" -S "$WORK/app-res" "${MATERIAL[@]}" "${APPCOMPAT[@]}" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -J "$OUT/generated-sources/r" --extra-packages "$(IFS=:; echo "${EXTRA[*]}")" \
  --output-text-symbols "$WORK" -0 arsc -F "$OUT/resources.ap_"

cat > "$OUT/generated-test-resources/robolectric/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$PKG
PROPS
