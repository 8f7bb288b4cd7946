#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR dependencies onto the class path,
# makes R and the resource apk with aapt2, the stand-in server's certificate, and the
# Robolectric test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/res-flat $T/generated-sources/r
mkdir -p $T/aar $T/res-flat $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
packages=()
inputs=()
assets=()
for aar in $T/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o $T/res-flat/$name.zip
        inputs+=(-R $T/res-flat/$name.zip)
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
    [ -d "$dir/assets" ] && assets+=(-A "$dir/assets")
done
aapt2 compile --dir src/main/res -o $T/res-flat/app.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk \
    --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    --stable-ids build/stable-ids.txt \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -A src/main/assets "${assets[@]}" \
    "${inputs[@]}" -R $T/res-flat/app.zip \
    --java $T/generated-sources/r -o $T/resources.apk

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.selviria.marsgps
PROPS

# The stand-in server's certificate for every host name the app calls, and a trust store for it.
if [ ! -f $T/trust.jks ]; then
    hosts=$(awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}' stubs/hosts)
    keytool -genkeypair -alias fleet -keyalg RSA -keysize 2048 -validity 3650 -dname CN=fleet-server \
        -ext "SAN=${hosts%,}" -keystore $T/server.jks -storepass changeit -keypass changeit -noprompt
    keytool -exportcert -alias fleet -keystore $T/server.jks -storepass changeit -file $T/server.cer
    keytool -importcert -alias fleet -file $T/server.cer -keystore $T/trust.jks -storepass changeit -noprompt
fi
