#!/usr/bin/env bash
# Run by the pom (generate-sources): unpacks the AARs' classes onto the class paths, makes
# com.g123.R and the resource package with aapt, writes Robolectric's test_config.properties,
# and makes the hosts file and TLS key that point the code's host names at the local API server.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/exploded

unpack() { # $1 = folder of AARs, $2 = classes folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/exploded/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$2"
    # Debian's aapt reads ids declared as <item type="id">, not as <id>.
    [ -d "$d/res/values" ] && sed -i 's|<id name="\([^"]*\)"[^>]*/>|<item type="id" name="\1"/>|g' "$d"/res/values/*.xml
  done
  return 0
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes

# Libraries whose code uses its own R get theirs made from its res/.
extra=(); packages=()
for d in $T/exploded/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [ -f "$d/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    extra+=(-S "$d/res"); packages+=("$pkg")
  fi
done
args=()
if [ ${#packages[@]} -gt 0 ]; then
  args=(--auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --no-version-vectors -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${extra[@]}" -A src/main/assets -I $FRAMEWORK -F $T/resources.ap_ "${args[@]}"

here=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$here/$T/resources.ap_
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_assets=$here/src/main/assets
android_custom_package=com.g123
PROPS

# Every https host that the code's URLs name goes to this machine.
hosts=$( (grep -rhoE 'https://[A-Za-z0-9.-]+' src/main/java | sed 's|https://||';
          grep -rhoE 'HOST_NAME = "[^"]+"' src/main/java | sed 's/.*"\(.*\)"/\1/') | sort -u)
for h in localhost $hosts; do echo "${LOCALAPI_ADDRESS:-127.0.0.1} $h"; done > $T/hosts
if [ ! -f $T/localapi.p12 ]; then
  san=$(for h in localhost $hosts; do printf 'dns:%s,' "$h"; done)
  keytool -genkeypair -storetype PKCS12 -keystore $T/localapi.p12 -storepass changeit -keypass changeit \
    -alias localapi -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost -ext "SAN=${san%,}" >/dev/null 2>&1
  keytool -exportcert -keystore $T/localapi.p12 -storepass changeit -alias localapi -file $T/localapi.cer >/dev/null 2>&1
  keytool -importcert -noprompt -storetype PKCS12 -keystore $T/truststore.p12 -storepass changeit \
    -alias localapi -file $T/localapi.cer >/dev/null 2>&1
fi
