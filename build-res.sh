#!/bin/sh
# Unpacks the AAR dependencies (classes into target/classes, res for aapt) and makes R and resources.ap_ with aapt.
set -e
target="$1"
base="$(cd "$(dirname "$0")" && pwd)"
work="$target/aars"
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/generated-sources/r"
res=""
pkgs=""
n=0
for aar in $(tr ':' ' ' < "$target/aars.txt"); do
  n=$((n + 1))
  dir="$work/$n"
  mkdir -p "$dir"
  (cd "$dir" && unzip -q -o "$aar" 'classes.jar' 'AndroidManifest.xml' 'res/*' 2>/dev/null || true)
  [ -f "$dir/classes.jar" ] && (cd "$target/classes" && unzip -q -o "$dir/classes.jar")
  if [ -d "$dir/res" ]; then
    # Debian's aapt reads neither <id name=".."/> nor a format on attrs of the android namespace.
    find "$dir/res" -name 'values*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    res="$res -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
  fi
done
assets=""
[ -d "$base/src/main/assets" ] && assets="-A $base/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" $assets -S "$base/src/main/res" $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "${pkgs#:}" \
  -F "$target/classes/resources.ap_"
