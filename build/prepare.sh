#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to target/aar (their classes
# into target/classes), runs Debian's aapt over the manifest and res/ (R.java and the resource APK), writes app.CandidateView
# (the app's R under the name the two library R files read it by) and Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
gen=$t/generated-sources/r
rm -rf "$t/aar-unpacked" "$gen"
mkdir -p "$t/aar-unpacked" "$t/classes" "$gen" "$t/test-classes/com/android/tools"
res_args=(-S "$base/src/main/res")
pkgs=()
for aar in "$t"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d=$t/aar-unpacked/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$t/classes"
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  if [ -d "$d/res" ]; then
    # Debian's aapt (v1) takes <item type="id"> but not <id>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    # easypermissions' theme extends AppCompat, which is not in the build: the framework theme stands in
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#parent="Theme\.AppCompat[^"]*"#parent="@android:style/Theme.DeviceDefault"#' \
      -e '/<item name="color(Primary|PrimaryDark|Accent)">/d' {} +
    res_args+=(-S "$d/res")
  fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${assets[@]}" \
  ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$t/resources.ap_"

# app.CandidateView: the app's R under the nested names the library R files use (two spellings each)
r=$gen/com/wellelor/input_sogou/R.java
mkdir -p "$gen/app"
{
  echo "package app;"
  echo "public final class CandidateView {"
  for pair in attr:Attr:Attrs array:CandidateListener: color:Color:Colors dimen:Dimen:Dimens drawable:Drawable:Drawables \
              id:Id:Ids layout:Layout:Layouts string:Strings: style:Style:Styles styleable:Styleable:Styleables xml:Xml:XmlFiles; do
    IFS=: read -r kind one two <<< "$pair"
    if grep -q "public static final class $kind " "$r"; then
      echo "  public static class $one extends com.wellelor.input_sogou.R.$kind {}"
    else
      echo "  public static class $one {}"
    fi
    [ -n "$two" ] && echo "  public static class $two extends $one {}"
  done
  echo "}"
} > "$gen/app/CandidateView.java"
# R's nested classes are final; the subclasses above need them open
sed -i -E 's/public static final class ([a-z]+) \{/public static class \1 {/' "$r"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.wellelor.input_sogou
android_merged_assets=$base/src/main/assets
PROPS
