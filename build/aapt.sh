#!/usr/bin/env bash
# Compiles the app's resources together with the resources of every AAR
# (listed by build/android-deps.groovy) using Debian's aapt (v1).
# Produces, under $OUT:
#   gen/**/R.java                 R for the app package and for every library package
#   resources.ap_                 binary resources (resources.arsc, res/, AndroidManifest.xml)
#   test-config/com/android/tools/test_config.properties   (read by Robolectric)
#   framework-supplement.apk      see below
set -euo pipefail

MANIFEST=$1      # src/main/AndroidManifest.xml (also used as the "merged" manifest)
APP_RES=$2       # src/main/res
LIBS=$3          # target/aars/android-libraries.txt ("package<TAB>dir" per line)
OUT=$4           # target/aapt
MIN_SDK=$5
TARGET_SDK=$6
ASSETS=${7:-}    # src/main/assets (optional)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$OUT"
mkdir -p "$OUT/gen" "$OUT/test-config/com/android/tools" "$OUT/supplement/res/values"

# Debian's framework-res.apk is API 29. androidx.core >= 1.7 declares
# <attr name="android:lStar"/> (API 31) in a styleable. aapt can take several -I
# packages, so we add a tiny package "android" (id 0x01, built with aapt -x) that
# defines only the missing public attributes, with their real API 35 ids
# (android.R.attr.lStar = 0x01010647 in android-all 15).
cat > "$OUT/supplement/AndroidManifest.xml" <<'EOF'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOF
cat > "$OUT/supplement/res/values/attrs.xml" <<'EOF'
<resources>
    <attr name="lStar" format="float"/>
</resources>
EOF
cat > "$OUT/supplement/res/values/public.xml" <<'EOF'
<resources>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M "$OUT/supplement/AndroidManifest.xml" -S "$OUT/supplement/res" \
    -F "$OUT/framework-supplement.apk"

# Library resource dirs, nearest to the app first (aapt: first -S wins).
# --extra-packages makes aapt write the same R class (all ids of the one resource table)
# for every library package too: androidx.appcompat.R, androidx.core.R, ...
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
RES_ARGS=(-S "$APP_RES")
PKGS=()
declare -A SEEN=(["$APP_PKG"]=1)
while IFS=$'\t' read -r pkg dir; do
    [ -n "$pkg" ] || continue
    RES_ARGS+=(-S "$dir/res")
    [ -n "${SEEN[$pkg]:-}" ] && continue
    SEEN[$pkg]=1
    PKGS+=("$pkg")
done < "$LIBS"
EXTRA=$(IFS=:; echo "${PKGS[*]}")

# aapt2 accepts the shorthand <id name="x"/>; aapt v1 only knows <item type="id" name="x"/>.
# Rewrite it in the extracted library resources (idempotent, same meaning).
while IFS=$'\t' read -r pkg dir; do
    [ -n "$pkg" ] || continue
    { grep -rl --include='*.xml' '<id ' "$dir/res" || true; } |
        xargs -r sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
done < "$LIBS"

# aapt prints harmless "ResourceType W ... entry count inconsistent" warnings
# because the supplement and framework-res.apk both are package 0x01; drop them.
aapt package -f -m \
    -M "$MANIFEST" \
    "${RES_ARGS[@]}" \
    -I "$FRAMEWORK" -I "$OUT/framework-supplement.apk" \
    --auto-add-overlay \
    --extra-packages "$EXTRA" \
    --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
    -J "$OUT/gen" \
    ${ASSETS:+-A "$ASSETS"} \
    -F "$OUT/resources.ap_" \
    2> >(grep -v -E '^ResourceType W .*(entry count inconsistent|is beyond type entryCount)' >&2)

# the app keeps its own committed R (its numbers are pinned by res/values/public.xml)
rm -f "$OUT/gen/${APP_PKG//.//}/R.java"
cp "$MANIFEST" "$OUT/AndroidManifest.xml"
cat > "$OUT/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
${ASSETS:+android_merged_assets=$ASSETS}
EOF
echo "aapt: R.java for $APP_PKG + ${#PKGS[@]} library packages, $(stat -c %s "$OUT/resources.ap_") bytes resources.ap_"
