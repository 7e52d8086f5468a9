#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to $1/aars: classes.jar and libs/*.jar go
# into $1/classes (the module's own classes, so dependents compile against them), res/ and
# AndroidManifest.xml into $1/aar/<name>/. AAR values are written for aapt2; Debian's aapt 1 needs
# <item type="id"> for <id>, no format= on android: attrs, and @+id/ where an id is first named.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/aar"
for aar in "$target"/aars/*.aar; do
  out="$target/aar/$(basename "$aar" .aar)"
  rm -rf "$out" && mkdir -p "$out"
  unzip -q -o "$aar" -d "$out" -x 'jni/*' 'assets/*' 'aidl/*' 'proguard.txt' 'lint.jar'
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    if [ -f "$jar" ]; then
      unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    fi
  done
  if [ -d "$out/res" ]; then
    find "$out/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<id name="\([^"]*\)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
      -e 's#\(<attr name="android:[^"]*"\)[[:space:]]*format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]*name="android:#<attr name="android:#g' {} +
    find "$out/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  fi
done
