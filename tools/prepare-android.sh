#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin) after copy-dependencies: unpacks the AARs' classes onto the
# class paths and compiles the app's and the libraries' resources with Debian's aapt.
# Usage: prepare-android.sh <build dir>
set -euo pipefail
out=$1
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$out/aar" "$out/aapt-r" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/aapt-r" "$out/classes" "$out/test-classes" "$out/generated-sources/r" "$out/lstar/res/values"

# Each AAR: classes.jar and libs/*.jar into classes (test-only AARs into test-classes), res/ kept aside.
res_args=() packages=()
for aar in "$out"/aars-test/*.aar; do
  name=$(basename "$aar" .aar) dir="$out/aar/$name"
  unzip -qo "$aar" -d "$dir"
  dest="$out/classes"; [ -e "$out/aars-main/$name.aar" ] || dest="$out/test-classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -e "$jar" ]; then unzip -qo "$jar" -d "$dest"; fi
  done
  if [ -d "$dir/res" ] && [ "$dest" = "$out/classes" ]; then
    # aapt v1 does not know aapt2's <id name=.../> form.
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# androidx.core's res uses android:lStar (API 31), which API-29 framework-res lacks: a tiny extra framework
# package declares it with its real id.
cat > "$out/lstar/AndroidManifest.xml" <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$out/lstar/res/values/attrs.xml" <<'XML'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$out/lstar/AndroidManifest.xml" -S "$out/lstar/res" -I "$fw" -F "$out/lstar/lstar.apk"

mkdir -p "$out/manifest"
cp src/main/AndroidManifest.xml "$out/manifest/AndroidManifest.xml"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f --auto-add-overlay -M "$out/manifest/AndroidManifest.xml" -S src/main/res "${res_args[@]}" \
  -I "$fw" -I "$out/lstar/lstar.apk" -m -J "$out/aapt-r" --extra-packages "$extra" \
  --output-text-symbols "$out" -F "$out/resources.ap_"
# The app's own R is the committed one; only the libraries' R classes are compiled from aapt's output.
find "$out/aapt-r" -name R.java ! -path '*/live/urfu/frontend/*' | while read -r f; do
  d="$out/generated-sources/r/$(dirname "${f#"$out"/aapt-r/}")"
  mkdir -p "$d" && cp "$f" "$d/"
done

# The committed R.java must agree with what aapt assigned (a missed pin in res/values/public.xml).
awk '/class [a-z]+ \{/ { t = $5 } / int [a-z_A-Z0-9]+ = 0x/ { sub(";", "", $6); print "int", t, $4, $6 }' \
  src/main/java/live/urfu/frontend/R.java | grep -v ' font ' | sort > "$out/R.committed"
grep -F -x -v -f "$out/R.txt" "$out/R.committed" && { echo "R.java ids differ from aapt's (above)"; exit 1; } || true
