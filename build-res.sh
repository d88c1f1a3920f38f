#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied, links the app's and their resources with
# Debian's aapt into R classes and a resource APK for Robolectric, and makes the stand-in servers'
# certificates. Called by the pom at generate-sources with the build directory.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
t=$1
framework=/usr/share/android-framework-res/framework-res.apk

if [ ! -e "$t/aar/.done" ]; then
  rm -rf "$t/aar"
  mkdir -p "$t/aar" "$t/classes" "$t/test-classes"
  for f in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
    d="$t/aar/$(basename "$f" .aar)"
    unzip -qo "$f" -d "$d"
    out="$t/classes"
    case "$f" in "$t"/test-aars/*) out="$t/test-classes" ;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out" > /dev/null
    done
  done
  # aapt 1 rejects some of these resources as shipped.
  find "$t/aar" -path '*/res/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  find "$t/aar"/constraintlayout-*/res -name '*.xml' -exec sed -i -E -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
    -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
  find "$t/aar"/material-*/res -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  touch "$t/aar/.done"
fi

res=(-S "$base/src/main/res")
packages=()
for d in "$t"/aar/*/; do
  case "$d" in */test-aars/*|*/monitor-*) continue ;; esac
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  res+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ "$pkg" = androidx.cardview ] || packages+=("$pkg")
done
rm -rf "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r" "$t/assets" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" \
  --custom-package com.dalvitra.aodhybridapp \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.dalvitra.aodhybridapp
PROPS

# A certificate for the stand-in servers' names, trusted through the truststore that the test
# and start JVMs get, and one that nothing trusts, for the SSL hint.
c="$t/stub-certs"
if [ ! -f "$c/truststore.p12" ]; then
  mkdir -p "$c"
  names=dns:media.portal.example,dns:stats.example,dns:portal.example,dns:license.example
  for k in server untrusted; do
    keytool -genkeypair -keystore "$c/$k.p12" -storetype PKCS12 -storepass changeit -alias "$k" \
      -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=media.portal.example" -ext "SAN=$names" -noprompt
  done
  keytool -exportcert -keystore "$c/server.p12" -storepass changeit -alias server -file "$c/server.crt"
  keytool -importcert -keystore "$c/truststore.p12" -storetype PKCS12 -storepass changeit -alias server \
    -file "$c/server.crt" -noprompt
fi
