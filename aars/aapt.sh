#!/usr/bin/env bash
# Makes R.java and resources.ap_ from src/main/res and the unpacked AARs' res, and tells Robolectric where they are.
# Run from the project's root: aars/aapt.sh <generated R dir> <test classes dir>
set -e
root=$(pwd)
gen=$1; out=$2
mkdir -p "$gen" "$out/com/android/tools" target
res=()
for d in aars/target/unpacked/*/res; do res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.fragment:android.support.coreui:android.support.coreutils:android.support.graphics.drawable:android.support.transition
cat > "$out/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/resources.ap_
android_custom_package=com.elrolio.sale
EOT
