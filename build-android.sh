#!/bin/bash
# Run by exec-maven-plugin (generate-sources) after maven-dependency-plugin copied every AAR to target/aars.
#  1. each AAR's classes.jar (+ libs/*.jar) is unzipped into target/classes: Maven puts no AAR on a class path,
#     but target/classes is on both the compile and the test class path
#  2. aapt compiles app + AAR resources, manifest and assets into target/app.apk (Robolectric reads it, see
#     src/test/resources/com/android/tools/test_config.properties) and writes R.java for the app and, with
#     --extra-packages, for every AAR package that has resources (AARs ship no R.class; their code needs one)
#  3. the R.java files are compiled straight into target/classes
set -euo pipefail
T=target
rm -rf $T/aars/x $T/r && mkdir -p $T/classes $T/r $T/aars/x
res=() pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aars/x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  if [ -d "$d/res" ]; then
    # AARs are built with aapt2, which writes <id name="x"/>; aapt (v1) only reads <item type="id" name="x"/>
    sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' "$d"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -F $T/app.apk -J $T/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" 2>&1 | { grep -v 'nothing matches overlay' || true; }
javac --release 17 -nowarn -d $T/classes $(find $T/r -name R.java)
