#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied into target/aar, puts their classes on the class path
# (target/classes), links the app's and the libraries' resources with Debian's aapt into
# R.java (target/generated-sources/r) and the resource package (target/resources.ap_), and
# tells Robolectric where they are (com/android/tools/test_config.properties).
set -euo pipefail
AAPT=${1:-aapt}
FRAMEWORK=${2:-/usr/share/android-framework-res/framework-res.apk}
top=$(pwd)
t=$top/target
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r" "$t/assets" "$t/test-classes/com/android/tools"

res_args=() packages=()
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$t/aar-x/$name
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip -q -o "$jar" -d "$t/classes" -x 'META-INF/*'; done
    # Debian's aapt does not know <id name="x"/> in values files.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$t/assets/"
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$t/assets/"

extra=$(IFS=:; echo "${packages[*]:-}")
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$FRAMEWORK" -A "$t/assets" -J "$t/generated-sources/r" \
  ${extra:+--extra-packages "$extra"} -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=dkh.idex
PROPS
