#!/usr/bin/env python3
"""Development aid: compiles (mvn -o compile) and adds every file of src/main/java that fails to
build/excluded.txt, again until the rest compiles. With --retry, first takes the listed files back
in, to find those that now compile. Usage: python3 build/prune.py [--retry]"""
import re, subprocess, sys, os
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
LIST = 'build/excluded.txt'
pat = re.compile(r'(?:file://)?/[^\s:]*/target/staged-java/([^\s:]+\.(?:kt|java))')
def read():
    return [l.strip() for l in open(LIST) if l.strip() and not l.startswith('#')]
def write(files):
    open(LIST, 'w').write(''.join(f + '\n' for f in sorted(set(files))))
excluded = set(read())
if '--retry' in sys.argv:
    write([])
    excluded = set()
while True:
    write(excluded)
    r = subprocess.run(['mvn', '-B', '-o', '-q', 'compile'], capture_output=True, text=True)
    bad = {m.group(1) for line in r.stdout.splitlines() if 'ERROR' in line or line.startswith('e:')
           for m in [pat.search(line)] if m}
    print(f'{len(bad)} failing files, {len(excluded)} excluded', flush=True)
    if r.returncode == 0:
        break
    if not bad:
        print(r.stdout[-3000:]); sys.exit(1)
    excluded |= bad
write(excluded)
