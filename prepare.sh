#!/bin/bash
# Run by Maven before the Kotlin compile: fetches the AARs and jars that deps.txt lists (m: main,
# t: test), without their dependencies, unpacks their classes into the class output, and builds the
# resources with aapt into the apk and manifest that Robolectric reads.
set -e
T=$PWD/target
[ -f $T/deps/done ] && exit 0
mkdir -p $T/deps $T/classes $T/test-classes/com/android/tools
res= pkgs= activities=
for s in m t; do
  { echo "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>$s</artifactId><version>1</version><dependencies>"
    grep "^$s " deps.txt | while read _ t c; do
      IFS=: read g a v <<< "$c"
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done
    echo "</dependencies></project>"; } > $T/deps/$s.xml
  mvn -q -f $T/deps/$s.xml dependency:copy-dependencies -DoutputDirectory=$T/deps/$s
  out=$T/classes
  [ $s = t ] && out=$T/test-classes
  for f in $T/deps/$s/*.jar; do unzip -qo $f -d $out; done
  for f in $T/deps/$s/*.aar; do
    d=${f%.aar}
    unzip -qo $f -d $d
    for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $out; fi; done
    if [ -d $d/res ]; then res="$res -S $d/res"; fi
    if [ -s $d/R.txt ]; then pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
    # The activities of the test AARs join the manifest, so that the tests can start them.
    if [ $s = t ]; then activities="$activities$(grep -o 'android:name="[^"]*Activity[^"]*"' $d/AndroidManifest.xml | sed 's|.*|<activity & android:exported="true"/>|' | tr -d '\n')"; fi
  done
done
# aapt 1 knows neither <id name=""/> nor the API 31 attribute android:lStar.
find $T/deps -path '*/res/*' -name '*.xml' | xargs sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g; s| *android:lStar="[^"]*"||g; s|<attr name="android:lStar"/>||g'
sed "s|</application>|$activities&|" src/main/AndroidManifest.xml > $T/AndroidManifest.xml
rm -rf $T/gen; mkdir $T/gen
aapt package -f --auto-add-overlay -M $T/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res $res --extra-packages ${pkgs#:} -F $T/app.ap_ -m -J $T/gen
# The app's own R.java is committed; the libraries' R classes are compiled here.
rm $T/gen/com/sollalin/qlc_controller/R.java
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.sollalin.qlc_controller\n' \
  $T/app.ap_ $T/AndroidManifest.xml > $T/test-classes/com/android/tools/test_config.properties
touch $T/deps/done
