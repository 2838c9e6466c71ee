#!/usr/bin/env bash
# Build step that Maven runs at generate-sources: unpacks the AARs it fetched, puts their classes on the
# class path, and runs Debian's aapt over the app's, Capacitor's and the AARs' resources. Writes
# target/res.apk (resources and assets, which Robolectric loads), R.java for Capacitor and each library
# (the app's own R.java stays as written; res/values/public.xml pins its ids) and Robolectric's test config.
set -euo pipefail
T=target
CAP=node_modules/@capacitor/android/capacitor/src/main
res=(-S src/main/res -S $CAP/res)
pkgs=com.getcapacitor.android
for aar in $T/aar/*.aar $T/aar-test/*.aar; do
  d=$T/aar-x/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  case $aar in $T/aar-test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  mkdir -p $out
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $out
  [ -d "$d/res" ] && [ $out = $T/classes ] || continue
  # aapt v1 snags: aapt2's <id name="x"/> shorthand, and android:lStar, unknown to API 29's framework.
  find "$d/res" -name '*.xml' -exec sed -i -e 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/g' \
    -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g' {} +
  res+=(-S "$d/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets -A $CAP/assets \
  -J $T/generated-sources/r --extra-packages "$pkgs" -F $T/res.apk
rm $T/generated-sources/r/io/github/dornevia/chogan/R.java
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/res.apk
android_custom_package=io.github.dornevia.chogan
EOF
