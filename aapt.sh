#!/bin/bash
# generate-sources: AAR classes -> target/classes (test-scope AARs -> target/test-classes),
# app + AAR resources -> target/app.apk (aapt v1), library R classes -> target/classes.
set -euo pipefail
cd "$(dirname "$0")"; T=$PWD/target
x() { mkdir -p $2 && (cd $2 && jar xf $1); }   # unzip $1 into $2
for a in $T/aar/*.aar $T/aar-test/*.aar; do x $a ${a%.aar}; done
for j in $T/aar/*/classes.jar $T/aar/*/libs/*.jar; do [ -f $j ] && x $j $T/classes; done
for j in $T/aar-test/*/classes.jar; do x $j $T/test-classes; done
# aapt v1 does not know AAPT2's <id name=".."/> shorthand
sed -i 's/<id /<item type="id" /g; s#</id>#</item>#g' $T/aar/*/res/values*/*.xml
mkdir -p $T/r; S=(); P=()
for d in $T/aar/*/; do
  [ -d $d/res ] && S+=(-S $d/res)
  [ -s $d/R.txt ] && P+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | head -1 | cut -d'"' -f2))
done
A=(package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}"
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $T/r)
# pass 1 lists what the resources define; pass 2 pins those of R.java's entries to R.java's ids
rm -rf $T/pin; mkdir -p $T/sym $T/pin/values
aapt "${A[@]}" --output-text-symbols $T/sym
python3 - src/main/java/com/app/fnest/R.java $T/sym/R.txt $T/pin/values/public.xml <<'PY'
import re, sys
r, sym, out = sys.argv[1:]
have = {tuple(l.split()[1:3]) for l in open(sym) if not l.startswith('int[]')}
rows = []
for m in re.finditer(r'static final class (\w+) \{(.*?)\n    \}', open(r).read(), re.S):
    for name, val in re.findall(r'int (\w+) = (\d+);', m.group(2)):
        if (m.group(1), name) in have:
            real = name.replace('_', '.') if m.group(1) == 'style' else name
            rows.append(f'<public type="{m.group(1)}" name="{real}" id="0x{int(val):08x}"/>')
            if m.group(1) == 'id':
                rows.append(f'<item type="id" name="{name}"/>')
open(out, 'w').write('<resources>\n' + '\n'.join(rows) + '\n</resources>\n')
PY
aapt "${A[@]}" -S $T/pin --extra-packages "$(IFS=:; echo "${P[*]}")" -F $T/app.apk
rm -f $T/r/com/app/fnest/R.java   # the hand-written R in src/main/java stays
javac -nowarn -d $T/classes $(find $T/r -name R.java)
