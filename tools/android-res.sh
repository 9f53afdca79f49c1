#!/usr/bin/env bash
# Android part of the Maven build, run by exec-maven-plugin in generate-sources (cwd = project basedir).
#
#  1. explode every AAR listed (in dependency order) by maven-dependency-plugin:build-classpath
#       ${TARGET}/aars.txt       compile/runtime AARs  -> ${TARGET}/aar/<artifactId-version>/
#       ${TARGET}/test-aars.txt  test-only AARs        -> ${TARGET}/aar-test/<artifactId-version>/
#  2. put their classes.jar (+ libs/*.jar) contents on the class path:
#       compile/runtime AARs -> ${TARGET}/classes       (javac, kotlinc and surefire all see it)
#       test-only AARs       -> ${TARGET}/test-classes  (surefire only)
#     Both are made anew from ${TARGET}/aar-classes and aar-test-classes at each build (hard links), so no
#     class of an earlier build stays behind to hide a file that no longer compiles.
#  3. resources: link app res with every AAR's res, writing
#       ${R_DIR}/**/R.java           app R + one R per AAR package whose R.txt is not empty
#       ${TARGET}/resources.ap_      binary resources + manifest, for Robolectric (android_resource_apk)
#       ${TARGET}/R.txt              symbol table
#
# Resources go through Debian's `aapt` 1.x (framework = Debian framework-res.apk, API 29): the registry's
# aapt2 is an x86-only binary and the machines may be Arm.
# Env: TARGET, R_DIR, EXTRA_PACKAGES (colon-separated packages that get a copy of the app R) and APPS (the other
# apps' name=package pairs) are set by the pom.
set -euo pipefail

TARGET=${TARGET:-target}
R_DIR=${R_DIR:-$TARGET/generated-sources/r}
MANIFEST=src/main/AndroidManifest.xml
APP_RES=src/main/res
APP_ASSETS=src/main/assets
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

extract() { # zip dir
  mkdir -p "$2"
  if command -v unzip >/dev/null 2>&1; then unzip -qo "$1" -d "$2"
  else (cd "$2" && jar xf "$1"); fi
}

explode() { # list-file dest-root classes-dir  -> prints exploded dirs, in list order
  local list=$1 root=$2 classes=$3 f name dir
  [ -s "$list" ] || return 0
  { tr ':' '\n' < "$list"; echo; } | while read -r f; do
    [ -n "$f" ] || continue
    name=$(basename "$f" .aar); dir=$root/$name
    if [ ! -f "$dir/.exploded2" ] || [ "$f" -nt "$dir/.exploded2" ]; then
      rm -rf "$dir"; extract "$f" "$dir"
      # class files go straight into the output dir that every compiler/test class path has
      [ -f "$dir/classes.jar" ] && extract "$dir/classes.jar" "$classes"
      for j in "$dir"/libs/*.jar; do [ -f "$j" ] && extract "$j" "$classes"; done
      touch "$dir/.exploded2"
    fi
    echo "$dir"
  done
}

mkdir -p "$TARGET/aar-classes" "$TARGET/aar-test-classes" "$R_DIR"
explode "$TARGET/aars.txt" "$TARGET/aar" "$TARGET/aar-classes" > "$TARGET/aar-dirs.txt"
explode "$TARGET/test-aars.txt" "$TARGET/aar-test" "$TARGET/aar-test-classes" > /dev/null
rm -rf "$TARGET/classes" "$TARGET/test-classes"
cp -al "$TARGET/aar-classes" "$TARGET/classes"
cp -al "$TARGET/aar-test-classes" "$TARGET/test-classes"
mapfile -t AARS < "$TARGET/aar-dirs.txt"
rm -f "$TARGET/classes/META-INF/MANIFEST.MF" "$TARGET/test-classes/META-INF/MANIFEST.MF"

pkg_of() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -1; }

# Library R class the way the Android Gradle plugin makes it: only the symbols the library's own
# R.txt lists, with the ids the app's link gave them (app R.txt).  Much smaller than aapt's
# --extra-packages, which copies the whole table into every package (60 MB of R.java here).
lib_r() { # pkg lib-R.txt app-R.txt out-root
  local out="$4/${1//.//}"; mkdir -p "$out"
  awk -v pkg="$1" '
    FNR == NR { key = $2 " " $3; line[key] = $0; next }       # app R.txt
    { key = $2 " " $3; if (!(key in line) || (key in seen)) next; seen[key] = 1
      split(line[key], f, " "); t = f[2]
      if (!(t in body)) order[++n] = t
      if (f[1] == "int[]") { v = line[key]; sub(/^[^{]*/, "", v)
        body[t] = body[t] "    public static final int[] " f[3] " = " v ";\n" }
      else body[t] = body[t] "    public static final int " f[3] " = " f[4] ";\n" }
    END { printf "package %s;\n\npublic final class R {\n", pkg
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
      print "}" }' "$3" "$2" > "$out/R.java"
}

# R classes are needed for every library whose R.txt lists symbols (even without a res/ folder:
# older AARs were built with transitive R classes, e.g. customview, viewpager, loader)
PKGS=()
for d in "${AARS[@]}"; do
  if [ -s "$d/R.txt" ]; then PKGS+=("$(pkg_of "$d/AndroidManifest.xml")"); fi
done

ASSET_ARGS=()
[ -d "$APP_ASSETS" ] && ASSET_ARGS+=(-A "$APP_ASSETS")
for d in "${AARS[@]}"; do [ -d "$d/assets" ] && ASSET_ARGS+=(-A "$d/assets"); done

rm -rf "$R_DIR"; mkdir -p "$R_DIR"

# aapt 1.x (Android 10) predates syntax that current AARs use; neutral rewrites of the exploded copies:
#   <id name="x"/>  ->  <item type="id" name="x"/>          ("Found tag id where item is expected")
#   <attr format=".." name="android:x"/> in a declare-styleable -> <attr name="android:x"/>
#                                                            ("Attribute "android:x" has already been defined")
#   "@id/x" used above its "@+id/x" in a layout -> "@+id/x"  ("No resource found that matches the given name")
for d in "${AARS[@]}"; do
  [ -d "$d/res" ] || continue
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  find "$d/res" -name '*.xml' -exec sed -i -E -e 's#[[:space:]]+android:lStar="[^"]*"##g' -e 's#<attr name="android:lStar"[[:space:]]*/>##g' {} +
  find "$d/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v3[1-9].*' -exec rm -rf {} +
done
# aapt 1.x: the FIRST -S wins, so app first, then libraries from dependents to dependencies
RES_ARGS=(-S "$APP_RES")
for ((i=${#AARS[@]}-1; i>=0; i--)); do
  [ -d "${AARS[$i]}/res" ] && RES_ARGS+=(-S "${AARS[$i]}/res")
done
aapt package -f -m --auto-add-overlay \
    -M "$MANIFEST" \
    -I "$FRAMEWORK_RES" \
    -J "$R_DIR" \
    --output-text-symbols "$TARGET" \
    -F "$TARGET/resources.ap_" \
    ${EXTRA_PACKAGES:+--extra-packages "$EXTRA_PACKAGES"} \
    "${ASSET_ARGS[@]}" \
    "${RES_ARGS[@]}"
APP_PKG=$(pkg_of "$MANIFEST")
# the family and kids apps (APPS: name=package, colon-separated): the same resources under the package name that
# the code tells the apps apart by, in $TARGET/<name>/ (resources.ap_ and the manifest that Robolectric reads)
for a in ${APPS//:/ }; do
  name=${a%%=*}; pkg=${a#*=}; mkdir -p "$TARGET/$name"
  # the family app's store channel names it, as JTFamilyProHelper.getPlatform reads it (the store before "Family")
  m=$TARGET/$name/source/AndroidManifest.xml; mkdir -p "${m%/*}"; channel=googleplay; [ "$name" = family ] && channel=googleplayFamily
  sed "/\"STORE_CHANNEL\"/{n;s#\"googleplay\"#\"$channel\"#}" "$MANIFEST" > "$m"
  sed -e "s#package=\"$APP_PKG\"#package=\"$pkg\"#" -e "s#android:\(name\|targetActivity\)=\"\.#android:\1=\"$APP_PKG.#g" \
    "$m" > "$TARGET/$name/AndroidManifest.xml"
  aapt package -f --auto-add-overlay -M "$TARGET/$name/AndroidManifest.xml" -I "$FRAMEWORK_RES" \
    -F "$TARGET/$name/resources.ap_" "${ASSET_ARGS[@]}" "${RES_ARGS[@]}"
done
# the other packages that the code reads the app R from: the same table, without aapt's comments
for p in ${EXTRA_PACKAGES//:/ }; do
  python3 "$(dirname "$0")/lib_r.py" "$p" "$TARGET/R.txt" "$TARGET/R.txt" "$R_DIR"
done
for d in "${AARS[@]}"; do
  [ -s "$d/R.txt" ] || continue
  p=$(pkg_of "$d/AndroidManifest.xml")
  [ "$p" != "$APP_PKG" ] && python3 "$(dirname "$0")/lib_r.py" "$p" "$d/R.txt" "$TARGET/R.txt" "$R_DIR"
done
echo "android-res: ${#AARS[@]} AARs, R for $((${#PKGS[@]} + 1)) packages, $(du -h "$TARGET/resources.ap_" | cut -f1) resources.ap_ "
