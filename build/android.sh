#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied to target/aar, puts their classes into the main output (Robolectric's test-scope AARs into
# the test output), and runs Debian's aapt over src/main/res and the libraries' res. It writes the
# R classes, target/resources.ap_ and the config Robolectric reads from the test class path.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
TEST_AARS="monitor espresso-idling-resource"
rm -rf $T/aar-x $T/generated-sources/r
mkdir -p $T/aar-x $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res_args=() packages=(com.fenmevex.sdk)
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar-x/$name
  unzip -qo "$aar" -d "$dir"
  out=$T/classes
  for t in $TEST_AARS; do [[ $name == $t-* ]] && out=$T/test-classes; done
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 2>/dev/null || true
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 rejects a few newer forms in library res; rewrite them to older equivalents.
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -s "$dir/R.txt" ] && [ "$pkg" != androidx.lifecycle.runtime ]; then packages+=("$pkg"); fi
done
# Material's layouts name ids before declaring them; declare them first.
mat=$(ls -d $T/aar-x/material-* 2>/dev/null | head -1)
if [ -n "$mat" ]; then
  ids=$(grep -rhoE '@id/[A-Za-z0-9_]+' "$mat/res/layout"* 2>/dev/null | sort -u | sed -E 's#@id/(.*)#  <item type="id" name="\1"/>#')
  printf '<resources>\n%s\n</resources>\n' "$ids" > "$mat/res/values/forward_ids.xml"
fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_custom_package=com.ixreria
PROPS
