#!/bin/sh
# Usage: aapt-package.sh <AndroidManifest.xml> <app res dir> <framework-res.apk> <aar dir> <R.java out dir> <resources.ap_ out> [assets dir]
# Runs Debian's aapt once over the app's res plus every unpacked AAR's res/ (app first = wins),
# writing R.java for the app package and, via --extra-packages, for every AAR's package
# (library code such as androidx.core.view.ViewCompat reads androidx.core.R$id at class init).
set -eu
MANIFEST="$1"; RES="$2"; FRAMEWORK="$3"; AARS="$4"; ROUT="$5"; APK="$6"; ASSETS="${7:-}"
# aapt creates neither the -J root nor the parent of -F, and exits 0 when it cannot write -F
mkdir -p "$ROUT" "$(dirname "$APK")"
rm -f "$APK"
set -- package -f -m --auto-add-overlay -M "$MANIFEST" -S "$RES"
extra=""
for m in "$AARS"/*/AndroidManifest.xml; do
  [ -f "$m" ] || continue
  d="$(dirname "$m")"
  [ -d "$d/res" ] && set -- "$@" -S "$d/res"
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -n 1)"
  [ -n "$pkg" ] && extra="${extra:+$extra:}$pkg"
done
[ -n "$extra" ] && set -- "$@" --extra-packages "$extra"
[ -n "$ASSETS" ] && [ -d "$ASSETS" ] && set -- "$@" -A "$ASSETS"
aapt "$@" -I "$FRAMEWORK" -J "$ROUT" -F "$APK"
[ -s "$APK" ] || { echo "aapt did not write $APK" >&2; exit 1; }
# the project holds its own Manifest.java for the permissions the manifest declares
rm -f "$ROUT/com/obtatro/efaceboard/deskless/Manifest.java"
