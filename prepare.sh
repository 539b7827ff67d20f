#!/bin/bash
# Unpacks the AAR dependencies (classes onto the class path, res into aapt) and generates R with
# Debian's aapt for the app and each library package. The R classes already in the tree
# (org.priratra.wizardroid, com.google.android.gms.fitness and .appinvite) are not generated again.
set -e
T=target
rm -rf $T/aar; mkdir -p $T/aar $T/classes $T/generated-sources/r
for f in $T/aar-files/*.aar; do
  n=$(basename $f .aar); mkdir -p $T/aar/$n; unzip -q -o $f -d $T/aar/$n
  unzip -q -o $T/aar/$n/classes.jar -d $T/classes
  for j in $T/aar/$n/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
done
rm -rf $T/classes/META-INF
S="-S src/main/res -S stubs/res"; for d in $T/aar/*/res; do [ -d $d ] && S="$S -S $d"; done
pk=$(for d in $T/aar/*; do sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml; done | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml $S \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ --extra-packages $pk
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.raltezo.n.virtualpets
EOT
