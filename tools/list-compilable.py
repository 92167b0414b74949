#!/usr/bin/env python3
"""Finds the source files under src/main/java that compile together and writes them to sources.txt.

Run after `mvn -q initialize` (which builds R and unpacks the AARs) from the project's top folder:
each round compiles the candidates with javac and drops every file that has an error, until a round is clean.
A folder whose files all compile is written as one glob line.
"""
import glob, os, re, subprocess, sys, tempfile

os.chdir(os.path.dirname(os.path.abspath(__file__)) + '/..')
cp = subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=/dev/stdout'],
                    capture_output=True, text=True).stdout.strip().splitlines()[-1]
root = 'src/main/java/'
pieces = re.compile(r'\.\d+\.java$')
every = sorted(p for p in glob.glob(root + '**/*.java', recursive=True) if not pieces.search(p))
extra = glob.glob('stubs/java/**/*.java', recursive=True) + \
    [r for r in glob.glob('target/generated-sources/r/**/R.java', recursive=True) if 'androidx/cardview' not in r]
cand = set(every)
while True:
    with tempfile.TemporaryDirectory() as out:
        args = ['javac', '-nowarn', '-encoding', 'UTF-8', '-Xmaxerrs', '100000', '-d', out,
                '-cp', cp + ':target/classes'] + extra + sorted(cand)
        res = subprocess.run(args, capture_output=True, text=True)
    bad = {m for m in re.findall(r'^(\S+\.java):\d+: error', res.stderr, re.M)}
    if not bad:
        break
    if not bad & cand:
        sys.exit('errors outside src/main/java:\n' + res.stderr[:5000])
    cand -= bad
    print(f'dropped {len(bad)}, {len(cand)} left', file=sys.stderr)
lines = []
dirs = sorted({os.path.dirname(p) for p in every})
for d in dirs:
    files = [p for p in every if os.path.dirname(p) == d]
    ok = [p for p in files if p in cand]
    if ok and len(ok) == len(files):
        lines.append(d[len(root):] + '/*.java')
    else:
        lines.extend(p[len(root):] for p in ok)
with open('sources.txt', 'w') as f:
    f.write('# The source files in the build, one path or glob under src/main/java a line\n'
            '# (tools/list-compilable.py rewrites it).\n' + '\n'.join(lines) + '\n')
print(f'{len(cand)} of {len(every)} files compile')
