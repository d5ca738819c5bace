#!/usr/bin/env bash
# Android resource step of the Maven build (initialize phase), after the AARs are copied into
# $OUT/aars: unpacks each AAR's classes.jar into the build's output folder (so the classes are on
# the compile and test class paths), compiles AndroidManifest.xml,
# res/ and the AARs' res/ with aapt into $OUT/resources.ap_ with R.java in $OUT/gen, and writes the
# test_config.properties through which Robolectric finds them.
set -euo pipefail
OUT=$1
CLASSES=$2
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
PACKAGES=com.bradanor.mobilemet:com.sybemex.bsalerts.bsalerts:com.bradanor.velocityweather

rm -rf "$OUT/gen" "$OUT/test-config"
mkdir -p "$CLASSES" "$OUT/gen" "$OUT/test-config/com/android/tools" "$OUT/assets"

# Each AAR is unpacked into a folder of its own; the test AARs only give their classes.jar.
rm -rf "$OUT/aar" && mkdir -p "$OUT/aar"
for f in "$OUT"/aars/*.aar; do
	unzip -qo "$f" -d "$OUT/aar/$(basename "$f" .aar)"
done
for f in "$OUT"/test-aars/*.aar; do
	unzip -qo "$f" classes.jar -d "$OUT/test-aars/$(basename "$f" .aar)"
done

res=(-S "$ROOT/res")
for aar in "$OUT"/aar/*/; do
	[ -f "$aar/classes.jar" ] && (cd "$CLASSES" && unzip -qo "$aar/classes.jar")
	for lib in "$aar"/libs/*.jar; do
		[ -f "$lib" ] && (cd "$CLASSES" && unzip -qo "$lib")
	done
	if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
		res+=(-S "$aar/res")
		pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
		PACKAGES+=":$pkg"
	fi
done
rm -rf "$CLASSES/META-INF"

assets=()
[ -d "$ROOT/assets" ] && assets=(-A "$ROOT/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M "$ROOT/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
	-I "$FRAMEWORK" -J "$OUT/gen" -F "$OUT/resources.ap_" \
	--extra-packages "$PACKAGES"

cat > "$OUT/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$ROOT/AndroidManifest.xml
android_merged_assets=${ROOT}/assets
android_custom_package=com.lanvira.wx
PROPS
