#!/usr/bin/env bash
# Build step, run by Maven in generate-sources: unpacks the aars that the pom copied to
# target/aars, puts their classes on the classpaths, compiles src/main/res with their res/ into
# the resource package that Robolectric loads, and checks that aapt gave every resource the
# value that the committed R.java has.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$target/classes" "$target/aar-test-classes" "$target/test-classes/com/android/tools" "$target/aar"
res=() paquetes=()
for aar in "$target"/aars/all/*.aar; do
    nombre=$(basename "$aar" .aar)
    dir="$target/aar/$nombre"
    if [ -f "$target/aars/main/$nombre.aar" ]; then clases="$target/classes"; else clases="$target/aar-test-classes"; fi
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$clases"
    fi
    if [ "$clases" = "$target/classes" ] && [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        paquetes+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

rm -rf "$target/aapt-r" "$target/generated-sources/aapt"
mkdir -p "$target/aapt-r" "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I "$framework" -F "$target/vendedor.ap_" -J "$target/aapt-r" \
    --extra-packages "$(IFS=:; echo "${paquetes[*]}")"

# The app's R is the committed one; aapt's copy only serves the check below.
propio="$target/aapt-r/com/lanrodor/hp/vendedor/R.java"
valores() { awk '/class [a-z_]+ *\{/{match($0,/class [a-z_]+/);t=substr($0,RSTART+6,RLENGTH-6)} /int [A-Za-z0-9_]+ *=0x/{sub(/.*int /,"");sub(/;.*/,"");print t"."$0}' "$1" | LC_ALL=C sort -t= -k1,1; }
valores "$base/src/main/java/com/lanrodor/hp/vendedor/R.java" > "$target/r-committed.txt"
valores "$propio" > "$target/r-aapt.txt"
distintos=$(LC_ALL=C join -t= -j1 "$target/r-aapt.txt" "$target/r-committed.txt" | awk -F= '$2!=$3' || true)
if [ -n "$distintos" ]; then
    echo "aapt gave these resources another value than R.java has (pin them in res/values/public.xml):" >&2
    echo "$distintos" >&2
    exit 1
fi
(cd "$target/aapt-r" && find . -name R.java ! -path ./com/lanrodor/hp/vendedor/R.java -exec cp --parents {} "$target/generated-sources/aapt/" \;)

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/vendedor.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.lanrodor.hp.vendedor
PROPS
