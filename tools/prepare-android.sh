#!/usr/bin/env bash
# Build step (Maven's generate-sources): puts the AARs' classes on the class paths, where Maven puts none,
# and compiles the Android resources with Debian's aapt into R and the resource package Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
unpack() { # $1 = folder of AARs, $2 = classes folder
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    unzip -p "$aar" classes.jar > "$t/classes.jar"
    unzip -qo "$t/classes.jar" -d "$2"
  done
  rm -f "$t/classes.jar"
}
unpack "$t/aars/main" "$t/classes"
unpack "$t/aars/test" "$t/test-classes"

mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  --extra-packages com.renvonia.kit -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.htwk.rummy
PROPS
