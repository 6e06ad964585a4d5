#!/usr/bin/env python3
"""Checks that the R made by aapt (mvn generate-sources) holds every R.<type>.<name> the app's code names."""
import os, re, sys
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
r = open(os.path.join(root, 'target/generated-sources/r/com/cytalix/app/R.java')).read()
have, kind = set(), None
for line in r.splitlines():
    m = re.match(r'\s*public static final class (\w+)', line)
    if m:
        kind = m.group(1)
    m = re.match(r'\s*public static final int(?:\[\])? (\w+)\s*=', line)
    if m and kind:
        have.add('%s.%s' % (kind, m.group(1)))
need = set()
for d, _, files in os.walk(os.path.join(root, 'src/main/java')):
    for f in files:
        if f.endswith('.java'):
            text = open(os.path.join(d, f), encoding='utf-8').read()
            need.update(m.group(1) for m in re.finditer(r'(?<![\w.])R\.(\w+\.\w+)', text))
missing = sorted(need - have)
print('R names used: %d, missing: %d' % (len(need), len(missing)))
for n in missing:
    print('  missing R.' + n)
sys.exit(1 if missing else 0)
