#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the aars that maven-dependency-plugin copied into
# target/aar, puts the classes of each one's classes.jar into target/classes (where javac and the tests find
# them, as Maven can't put an aar on the classpath), makes R for the app and every library package
# with Debian's aapt, and writes the resource apk and the test_config.properties that Robolectric loads.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
aar=$target/aar
res=(-S "$root/src/main/res")
packages=()
# nothing to do while the resource apk is newer than every input
if [ -f "$target/resources.apk" ] && [ -f "$target/test-classes/com/android/tools/test_config.properties" ] && [ -z "$(find "$root/src/main/res" \
    "$root/src/main/assets" "$root/src/main/AndroidManifest.xml" "$aar" -newer "$target/resources.apk" -print -quit)" ]; then
  exit 0
fi
rm -rf "$aar/x"
mkdir -p "$aar/x" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
for file in "$aar"/*.aar; do
  name=$(basename "$file" .aar)
  unzip -qo "$file" -d "$aar/x/$name"
  [ -f "$aar/x/$name/classes.jar" ] && unzip -qo "$aar/x/$name/classes.jar" -d "$target/classes"
  [ -d "$aar/x/$name/res" ] && res+=(-S "$aar/x/$name/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/x/$name/AndroidManifest.xml" | head -1)")
done
rm -rf "$target/classes/META-INF"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" "${res[@]}" -A "$root/src/main/assets" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.apk"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.priterel.cubebox
PROPS
