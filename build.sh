#!/bin/sh
set -e
C=node_modules/@capacitor/android/capacitor/src/main
npm ci
mvn -q dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=target/aar
mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp dependency:copy \
  -Dartifact=org.robolectric:android-all:14-robolectric-10818077 -DoutputDirectory=target
mkdir -p target/x target/gen
res="-S src/main/res -S $C/res" pk=com.getcapacitor.android
for a in target/aar/*.aar; do
  d=target/x/$(basename $a .aar)
  unzip -qo $a -d $d
  unzip -qo $d/classes.jar -d target/classes
  [ -d $d/res ] || continue
  res="$res -S $d/res" pk=$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done
sed -i 's/<id name=/<item type="id" name=/' $(grep -rl '<id name=' target/x)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res -A $C/assets -A src/main/assets \
  -I target/android-all-14-robolectric-10818077.jar --extra-packages $pk -J target/gen -F target/app.apk
rm target/gen/com/dradevex/jinta/R.java
javac -nowarn -d target/classes -cp "$(cat target/cp):target/classes" $(find $C/java target/gen -name '*.java')
mvn -ntp test
