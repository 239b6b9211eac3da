#!/usr/bin/env bash
# Run by Maven (generate-sources) as: android-build.sh <mvn> <local repository>. Fetches the Android
# libraries of android-libs.txt, unpacks their classes, and builds R and the resources with aapt.
set -euo pipefail
mvn=$1 repo=$2
cd "$(dirname "$0")/.."
out=target/android
list=tools/android-libs.txt
stamp=$out/stamp
[ -f $stamp ] && [ -z "$(find $list src/main/res src/main/assets src/main/AndroidManifest.xml -newer $stamp)" ] && exit 0
rm -rf $out && mkdir -p $out target/classes target/test-classes target/generated-sources/r

fetch() {
  awk -F: -v scope=$1 'BEGIN { print "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>" }
    NF >= 3 && ((($5 == "test") ? "test" : "main") == scope) {
      n = split($2, names, ","); type = ($4 == "") ? "aar" : $4
      for (i = 1; i <= n; i++) printf "<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>\n", $1, names[i], $3, type }
    END { print "</dependencies></project>" }' $list > $out/$1.pom
  "$mvn" -q -B -f $out/$1.pom -Dmaven.repo.local="$repo" -Dmdep.prependGroupId -DoutputDirectory="$PWD/$out/$1" \
    org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies
}

# Unzips a jar's classes and Kotlin module files (not its signature); exit 11 is a jar with nothing else.
unpack() { unzip -qo "$1" -d $2 -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' || [ $? = 11 ]; }

packages=() res=()
for scope in main test; do
  fetch $scope
  classes=target/classes; [ $scope = test ] && classes=target/test-classes
  for lib in $out/$scope/*; do
    name=$(basename "$lib"); name=${name%.*}
    case "$lib" in
      *.jar) unpack "$lib" $classes ;;
      *.aar)
        dir=$out/aar/$name; mkdir -p $dir; unzip -qo "$lib" -d $dir
        for jar in $dir/classes.jar $dir/libs/*.jar; do [ -f "$jar" ] && unpack "$jar" $classes; done
        if [ $scope = main ] && [ -d $dir/res ]; then
          find $dir/res -name '*.xml' -path '*values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' -e '/<attr name="android:lStar"\s*\/>/d' {} +
          res+=(-S $dir/res)
        fi
        if [ -s $dir/R.txt ]; then
          packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1)")
        fi ;;
    esac
  done
done
rm -f target/classes/module-info.class target/test-classes/module-info.class

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F target/resources.ap_
# aapt v1 does not know android:lStar (API 31); androidx.core reads this index.
find target/generated-sources/r -name R.java -exec sed -i -E \
  's/(public static (final )?int ColorStateListItem_lStar ?= ?)([0-9]+);/&\n    public static final int ColorStateListItem_android_lStar=\3;/' {} +
javac -nowarn -d target/classes $(find target/generated-sources/r -name R.java)

mkdir -p target/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" \
  > target/test-classes/com/android/tools/test_config.properties
touch $stamp
