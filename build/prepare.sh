#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project's root:
#  1. target/build-src: src/main/java less the files listed in build/excluded-files.txt
#     (none when WHOLE_TREE=1);
#  2. every AAR (target/aar-files) unpacked under target/aars, and its classes into target/classes;
#  3. R for the app and every AAR with resources, and target/resources.ap_, with Debian's aapt,
#     on copies of the AAR resources fixed for aapt1;
#  4. the Robolectric test config that points at the resource APK and the manifest.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target

# 1. sources
rm -rf "$T/build-src"
mkdir -p "$T/build-src"
cp -r src/main/java/. "$T/build-src/"
# WHOLE_TREE=1: the whole tree, less the files in $ALSO_EXCLUDED if given (build/compile-all.sh)
list=build/excluded-files.txt
[ "${WHOLE_TREE:-0}" = 1 ] && list=${ALSO_EXCLUDED:-/dev/null}
if [ -s "$list" ]; then
  { grep -v '^\s*\(#\|$\)' "$list" || true; } | while read -r f; do
    rm -f "$T/build-src/$f"
  done
fi

# 2. AAR classes
mkdir -p "$T/classes" "$T/aar-res" "$T/aars"
for f in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$f" .aar)"
  [ -d "$d" ] || unzip -qo "$f" -d "$d"
done
packages=()
res_args=()
for aar in "$T"/aars/*/; do
  name=$(basename "$aar")
  stamp="$T/aar-res/$name.unpacked"
  if [ ! -e "$stamp" ]; then
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$T/classes" -x 'META-INF/*'
    # Kotlin finds an AAR's top-level declarations (e.g. viewModelScope) through its module file
    [ -f "$aar/classes.jar" ] && { unzip -qo "$aar/classes.jar" 'META-INF/*.kotlin_module' -d "$T/classes" 2>/dev/null || true; }
    for jar in "$aar"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*'
    done
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
      rm -rf "$T/aar-res/$name"
      cp -r "$aar/res" "$T/aar-res/$name"
      # the three things aapt1 rejects in AndroidX resources
      find "$T/aar-res/$name" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
        's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
         s/<attr([^>]*?)\sformat="[^"]*"([^>]*?name="android:[^"]*")/<attr$1$2/g;
         s/<attr([^>]*?name="android:[^"]*"[^>]*?)\sformat="[^"]*"/<attr$1/g' {} +
      find "$T/aar-res/$name" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
    fi
    touch "$stamp"
  fi
  if [ -d "$T/aar-res/$name" ]; then
    res_args+=(-S "$T/aar-res/$name")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
done

# 3. R and the resource APK
mkdir -p "$T/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}"):com.velneto.payment
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$T/resources.ap_" --extra-packages "$extra"

# 4. Robolectric's view of the app
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=it.velbenor.lab.citybusnapoli
EOF
