#!/usr/bin/env bash
# Build step called by pom.xml (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied, puts their classes on the class path and makes R with Debian's aapt.
# Arguments: <aar dir> <target dir> <framework-res.apk> <generated sources dir>
set -euo pipefail
aars=$1; target=$2; framework=$3; gen=$4
base=$(cd "$(dirname "$0")/.." && pwd)
unpacked=$target/aar-unpacked
rm -rf "$unpacked"; mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$gen"

# support-compat first, so that androidx's classes of the same names overwrite its own
order=$( (ls "$aars" | grep '^support-compat' || true; ls "$aars" | grep -v '^support-compat') | grep '\.aar$' )
res_args=(-S "$base/src/main/res")
packages=()
for name in $order; do
    file=$aars/$name
    dir=$unpacked/${name%.aar}
    mkdir -p "$dir"; unzip -qo "$file" -d "$dir"
    out=$target/classes
    case $name in monitor*) out=$target/test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt 10 refuses <id name=…/> in values files
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        # support-compat's attrs clash with androidx.core's
        case $name in support-compat*) ;; *) res_args+=(-S "$dir/res") ;; esac
    fi
    package=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$package" ] && packages+=("$package")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" --extra-packages "$extra" -J "$gen" -F "$target/resources.ap_"

# Robolectric finds the app's resources through this file
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=tr.brirovex.istanbul.mplus
PROPS
