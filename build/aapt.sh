#!/bin/bash
# aapt.sh MANIFEST RES_DIR TARGET_DIR APP_PACKAGE [MORE_PACKAGES]
# (MORE_PACKAGES: colon-separated packages of the app's own code that also get an R, e.g.
# com.dorvania.videoeditor)
# Runs Debian's aapt over the app's res/ plus the res/ of every unpacked AAR
# (target/aar/main/*/res), writes R.java for the app package and for every AAR package
# (--extra-packages) to target/generated-sources/r, and the compiled resources to
# target/resources.ap_ for Robolectric's binary resource mode.
set -euo pipefail
MANIFEST=$1; RES=$2; TARGET=$3; PKG=$4
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
GEN=$TARGET/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN"
args=(-S "$RES")
pkgs=()
[ -n "${5:-}" ] && IFS=: read -ra pkgs <<< "$5"
for d in "$TARGET"/aar/main/*/; do
  # androidx's resources repeat the support library's with other formats: the support ones are used
  case "$(basename "$d")" in androidx.*) ;; *)
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && args+=(-S "$d/res");;
  esac
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$p" ] && [ "$p" != "$PKG" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
# assets: the app's own, then those the AARs ship (e.g. threetenabp's TZDB.dat), in one folder
ASSETS=$TARGET/assets; rm -rf "$ASSETS"; mkdir -p "$ASSETS"
for a in "$TARGET"/aar/main/*/assets "$(dirname "$RES")/assets"; do
  [ -d "$a" ] && cp -r "$a"/. "$ASSETS"/
done
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" "${args[@]}" -A "$ASSETS" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  ${extra:+--extra-packages "$extra"} \
  -F "$TARGET/resources.ap_"
echo "aapt: $(find "$GEN" -name R.java | wc -l) R.java files, $(( ${#args[@]} / 2 )) res dirs -> $TARGET/resources.ap_"
