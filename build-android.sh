#!/usr/bin/env bash
# Prepares what Maven compiles: the listed sources, the AARs' classes, and the resources
# (aapt2) into R classes and target/resources.ap_ for Robolectric.
set -e
T=target
rm -rf $T/aar $T/flat $T/listed-sources $T/generated-sources/r
mkdir -p $T/aar $T/flat $T/generated-sources/r $T/listed-sources

# The sources in the build: each line of sources.txt is a path or a glob under src/main/java.
(cd src/main/java && grep -v '^\s*\(#\|$\)' ../../../sources.txt | while read -r p; do
    for f in $p; do
        case "$f" in *.[0-9].java|*.[0-9][0-9].java) continue ;; esac
        cp --parents "$f" ../../../$T/listed-sources/
    done
done)

for f in $T/libs/*.aar; do n=$(basename $f .aar); mkdir -p $T/aar/$n; (cd $T/aar/$n && unzip -q -o ../../libs/$n.aar); done
# material-calendarview 1.4.3 is built on the old support library: jarjar (Maven's org.pantsbuild:jarjar, copied
# into target/tools) renames its references to the AndroidX classes that this build has.
printf '%s\n' 'rule android.support.v4.view.** androidx.viewpager.widget.@1' 'rule android.support.v4.util.** androidx.collection.@1' \
    'rule android.support.annotation.** androidx.annotation.@1' > $T/jarjar-rules.txt
C=$T/aar/material-calendarview-1.4.3/classes.jar
java -cp "$T/tools/*" org.pantsbuild.jarjar.Main process $T/jarjar-rules.txt $C $C.androidx
mv $C.androidx $C
python3 - <<'PY'
import zipfile, glob
for j in sorted(glob.glob('target/aar/*/classes.jar')):
    zipfile.ZipFile(j).extractall('target/classes')
PY

# cardview's ids are fixed by src/main/java/androidx/cardview/R.java: keep them.
python3 - <<'PY'
import re
out = []
kind = None
for line in open('src/main/java/androidx/cardview/R.java'):
    m = re.search(r'class (\w+) \{', line)
    if m:
        kind = m.group(1)
    m = re.search(r'int (\w+) = (\d+);', line)
    if m and kind != 'styleable':
        out.append('com.android.bc:%s/%s = 0x%08x' % (kind, m.group(1).replace('_', '.') if kind == 'style' else m.group(1), int(m.group(2))))
open('target/stable-ids.txt', 'w').write('\n'.join(out) + '\n')
PY

# The manifest's ${applicationId} placeholder takes BuildConfig's application id, as Gradle would fill it.
APPID=$(sed -n 's/.*APPLICATION_ID = "\(.*\)";/\1/p' src/main/java/com/android/bc/BuildConfig.java)
sed "s/\${applicationId}/$APPID/g" src/main/AndroidManifest.xml > $T/AndroidManifest.xml

L=""
for d in $T/aar/*/; do n=$(basename $d); if [ -d $d/res ]; then aapt2 compile --dir $d/res -o $T/flat/$n.zip; L="$L -R $T/flat/$n.zip"; fi; done
aapt2 compile --dir src/main/res -o $T/flat/app.zip
PK=$(for d in $T/aar/*; do [ -d $d/res ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1; done | grep -vx androidx.cardview | sort -u | paste -sd:)
aapt2 link -o $T/resources.ap_ -I /usr/share/android-framework-res/framework-res.apk \
    --manifest $T/AndroidManifest.xml -A src/main/assets --auto-add-overlay --stable-ids $T/stable-ids.txt \
    $L $T/flat/app.zip --java $T/generated-sources/r --extra-packages $PK
