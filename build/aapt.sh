#!/bin/bash
# Generates R from src/main/res and the AARs' res, packs the resources for Robolectric, and puts
# the AARs' classes where javac and surefire find them.
set -e
T=${1:-target}; mkdir -p $T/classes $T/aar-classes $T/generated-sources/r
res=""; pk=""
for a in $T/aar/*.aar; do mkdir -p ${a%.aar}; unzip -qo $a -d ${a%.aar}; done
for d in $T/aar/*/; do d=${d%/}
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/aar-classes -x 'META-INF/*' 2>/dev/null
  if [ -d $d/res ]; then res="$res -S $d/res"; p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); pk="$pk:$p"; fi
done
cp -r $T/aar-classes/. $T/classes/
# The merged manifest, as the Android build writes it: package = the application id, class names
# full, ${applicationId} replaced. R stays in the namespace si.garleno (--custom-package).
app=$(sed -n 's/.*APPLICATION_ID = "\([^"]*\)".*/\1/p' src/main/java/si/garleno/BuildConfig.java)
sed -e "s/package=\"si.garleno\"/package=\"$app\"/" -e 's/android:name="\./android:name="si.garleno./g' \
  -e "s/\${applicationId}/$app/g" src/main/AndroidManifest.xml > $T/AndroidManifest.xml
aapt package -f -m --auto-add-overlay -M $T/AndroidManifest.xml --custom-package si.garleno -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "${pk#:}:com.quasavex.cortexdecoderlibrary" -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<P
android_resource_apk=$(realpath $T)/resources.ap_
android_merged_manifest=$(realpath $T)/AndroidManifest.xml
P
