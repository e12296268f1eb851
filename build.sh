#!/usr/bin/env bash
# Run by Maven before compiling: fetches the AndroidX and Cordova AARs, puts their classes on the
# classpath and links every resource with aapt2 into target/app.ap_ and the R sources, keeping the
# ids of the committed R.java.
set -e
aars="androidx.activity:activity:1.2.4 androidx.annotation:annotation-experimental:1.1.0
androidx.appcompat:appcompat:1.3.1 androidx.appcompat:appcompat-resources:1.3.1
androidx.arch.core:core-runtime:2.1.0 androidx.coordinatorlayout:coordinatorlayout:1.1.0
androidx.core:core:1.6.0 androidx.cursoradapter:cursoradapter:1.0.0 androidx.customview:customview:1.0.0
androidx.drawerlayout:drawerlayout:1.0.0 androidx.fragment:fragment:1.3.6
androidx.interpolator:interpolator:1.0.0 androidx.lifecycle:lifecycle-livedata:2.0.0
androidx.lifecycle:lifecycle-livedata-core:2.3.1 androidx.lifecycle:lifecycle-runtime:2.3.1
androidx.lifecycle:lifecycle-viewmodel:2.3.1 androidx.lifecycle:lifecycle-viewmodel-savedstate:2.3.1
androidx.loader:loader:1.0.0 androidx.savedstate:savedstate:1.1.0 androidx.tracing:tracing:1.0.0
androidx.vectordrawable:vectordrawable:1.1.0 androidx.vectordrawable:vectordrawable-animated:1.1.0
androidx.versionedparcelable:versionedparcelable:1.1.1 androidx.viewpager:viewpager:1.0.0
androidx.webkit:webkit:1.4.0 org.apache.cordova:framework:10.1.1"
test_aars="androidx.test:monitor:1.8.0 androidx.test.espresso:espresso-idling-resource:3.7.0"
cap=node_modules/@capacitor/android/capacitor/src/main
mkdir -p target/aar target/classes target/test-classes
for c in $aars $test_aars; do
  IFS=: read -r g a v <<< "$c"
  d=target/aar/$a
  if [ ! -d "$d" ]; then
    mvn -q dependency:copy -Dartifact="$c:aar" -DoutputDirectory=target/aar
    unzip -qo "target/aar/$a-$v.aar" -d "$d"
    case " $test_aars " in *" $c "*) out=target/test-classes ;; *) out=target/classes ;; esac
    unzip -qo "$d/classes.jar" -d $out
    [ ! -d "$d/res" ] || aapt2 compile --dir "$d/res" -o "$d.zip"
  fi
done
aapt2 compile --dir $cap/res -o target/aar/capacitor.zip
aapt2 compile --dir src/main/res -o target/app.zip
awk '/ class /{t=$5} / int /{n=$4; if (t == "style") gsub("_", ".", n);
  printf "com.tormefen.tools:%s/%s = 0x%x\n", t, n, $6}' src/main/java/com/tormefen/tools/R.java > target/ids.txt
aapt2 link -o target/app.ap_ -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml -A src/main/assets -A $cap/assets \
  $(printf -- "-R %s " target/aar/*.zip target/app.zip) --auto-add-overlay \
  --stable-ids target/ids.txt --java target/generated-sources/r \
  --custom-package com.getcapacitor.android \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.coordinatorlayout:androidx.core:androidx.fragment:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel:androidx.savedstate
