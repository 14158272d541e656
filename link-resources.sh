#!/bin/sh
# Run by the build (generate-sources), after the AARs are copied to target/aar/: unpacks each,
# puts its classes.jar on the class path, links the app's resources with the AARs' (Debian's
# aapt), which writes R for the app and every library package, and writes the test config
# through which Robolectric finds the linked resources.
set -e
cd "$(dirname "$0")"
T=target
RES=""
PKGS=""
for scope in main test; do
  classes=$T/classes
  [ $scope = test ] && classes=$T/test-classes
  for aar in $T/aar/$scope/*.aar; do
    d=${aar%.aar}
    rm -rf "$d"
    unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $classes && rm -rf $classes/META-INF
    if [ $scope = main ] && [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
      RES="$RES -S $d/res"
      PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
    fi
  done
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $RES \
  --extra-packages "${PKGS#:}" -A src/main/assets -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<CONFIG
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.lorbetix.sagar
CONFIG
