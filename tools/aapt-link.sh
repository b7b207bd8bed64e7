#!/usr/bin/env bash
# Called by exec-maven-plugin in the generate-sources phase (see pom.xml).
#  1. unpacks every AAR listed by maven-dependency-plugin:build-classpath
#     (classes.jar and libs/*.jar are exploded into target/classes, so they are on
#     the compile and the test class path),
#  2. links src/main/res plus every AAR's res/ with aapt v1 into target/aapt/resources.ap_
#     (src/main/assets packed as assets) and writes R.java for every AAR package whose R.txt
#     is not empty and for $SOURCE_PACKAGES into target/generated-sources/aapt,
#  3. pins every id of the shipped R.java files ($GIVEN_R_PACKAGES, in src/main/java) whose
#     resource is defined in some res through a generated public.xml (the names not defined yet
#     go to target/aapt/missing-resources.txt), and deletes aapt's R.java for those packages,
#  4. writes com/android/tools/test_config.properties for Robolectric.
# aapt v1 insists on attr being type 0x01: tools/AaptIds.java pins the ids with the type byte of
# attr and 0x01 swapped, and swaps them back in the linked apk and the generated R.java files.
set -euo pipefail

: "${AAPT:=aapt}" "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
: "${BASEDIR:?}" "${BUILD_DIR:?}" "${CLASSES_DIR:?}"
: "${SOURCE_PACKAGES:=}" "${GIVEN_R_PACKAGES:=}" "${CLASSES_ONLY_AARS:=}"

manifest="$BASEDIR/src/main/AndroidManifest.xml"
app_res="$BASEDIR/src/main/res"
app_assets="$BASEDIR/src/main/assets"
work="$BUILD_DIR/aapt"
gen="$BUILD_DIR/generated-sources/aapt"
cfg="$BUILD_DIR/generated-test-resources/aapt/com/android/tools"

command -v "$AAPT" >/dev/null || { echo "aapt-link: '$AAPT' not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "aapt-link: $FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$work/aar" "$work/pins" "$gen" "$cfg"
mkdir -p "$work/aar" "$work/pins/values" "$gen" "$cfg" "$CLASSES_DIR"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)
[ -n "$app_pkg" ] || { echo "aapt-link: no package= in $manifest" >&2; exit 1; }

IFS=':' read -r -a given <<< "$GIVEN_R_PACKAGES"
r_files=()
for p in "${given[@]}"; do
  [ -n "$p" ] && r_files+=("$BASEDIR/src/main/java/${p//.//}/R.java")
done
res_args=(-S "$app_res" -S "$work/pins")
pkgs=()
IFS=':' read -r -a aars < "$work/aars.txt" || true
for aar in "${aars[@]}"; do
  [ -n "$aar" ] || continue
  d="$work/aar/$(basename "$aar" .aar)"
  mkdir -p "$d"
  unzip -qq -o "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$CLASSES_DIR"
  done
  # an AAR named in $CLASSES_ONLY_AARS gives its classes alone (its res would clash with androidx's);
  # its R class is generated from the linked res, whose androidx resources carry the same names
  case ":$CLASSES_ONLY_AARS:" in *":$(basename "$aar" .aar):"*)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)")
    continue ;;
  esac
  # aapt2-only syntax that aapt v1 rejects, seen in AARs: <id name=".."/> and a format= on a
  # redeclared android: attribute in values; @id/x used above the @+id/x that defines it in a layout
  if [ -d "$d/res" ]; then
    { grep -rl '"@id/' "$d/res" --include='*.xml' --exclude-dir='values*' || true; } \
      | xargs -r sed -i 's#"@id/#"@+id/#g'

    { grep -rlE '<id name=|<attr (format="[^"]*" )?name="android:[^"]*"( format=)?' "$d/res" --include='*.xml' || true; } \
      | xargs -r sed -E -i \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
  fi
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
  # an R class only for AARs whose R.txt lists symbols (an empty R.txt: code uses no R of its own)
  if [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -n1 || true)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
rm -f "$CLASSES_DIR/module-info.class"
# pin only what some res defines; the rest is listed in $work/missing-resources.txt
res_dirs=$(printf '%s\n' "${res_args[@]}" | grep -v -x -e -S -e "$work/pins" | paste -sd: -)
attr_type=$(java "$BASEDIR/tools/AaptIds.java" pins "$work/pins/values/public.xml" "$res_dirs" "${r_files[@]}")
IFS=':' read -r -a src_pkgs <<< "$SOURCE_PACKAGES"
pkgs+=("${src_pkgs[@]}")
# unique, and never the app package itself (aapt writes that one anyway)
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v -x -F "$app_pkg" | awk 'NF && !seen[$0]++' | paste -sd: - || true)

asset_args=()
[ -d "$app_assets" ] && asset_args=(-A "$app_assets")

# -S: first directory wins; the app's res comes first, then the AARs in Maven's order
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$FRAMEWORK_RES" "${res_args[@]}" "${asset_args[@]}" \
  -J "$gen" ${extra:+--extra-packages "$extra"} \
  -F "$work/resources.ap_"

# R.java shipped in the sources wins: drop aapt's copy (same class twice would not compile)
for p in "$app_pkg" "${given[@]}"; do
  [ -n "$p" ] && rm -f "$gen/${p//.//}/R.java"
done

java "$BASEDIR/tools/AaptIds.java" retype "$attr_type" "$work/resources.ap_" "$gen"

cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$manifest
android_resource_apk=$work/resources.ap_
android_custom_package=$app_pkg
EOF
echo "aapt-link: ${#aars[@]} AARs, $(( ${#res_args[@]} / 2 )) res dirs, R for: $extra"
