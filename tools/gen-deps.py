#!/usr/bin/env python3
"""Writes the flat dependency list of pom.xml from tools/deps.txt.

AndroidX, Coil and friends publish POMs that Maven can't follow as they are (AAR dependencies declared
without <type>aar</type>, Gradle strict ranges, versions that aren't served). So pom.xml lists every
artifact of the graph itself, typed, with a *:* exclusion each. This script lets Maven collect the graph
(POMs only, with `dependency:tree -Dverbose`), keeps the highest version asked for anywhere, applies the
force/align/drop lines, repeats until the pins are stable, reads jar or aar from each POM's packaging, and
rewrites the block between the GENERATED markers of pom.xml.  Run: python3 tools/gen-deps.py
"""
import os
import re
import subprocess
import sys
import tempfile
import urllib.request
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
REPO = os.path.expanduser('~/.m2/repository')
CENTRAL = 'https://repo.maven.apache.org/maven2'
BEGIN, END = '<!-- GENERATED-BEGIN (tools/gen-deps.py) -->', '<!-- GENERATED-END -->'


def version_key(v):
    parts = []
    for p in re.split(r'[.\-]', v):
        if p.isdigit():
            parts.append((2, int(p), ''))
        else:
            q = {'alpha': 0, 'beta': 1, 'rc': 2}.get(re.sub(r'\d+', '', p.lower()), 3 if p else 1)
            parts.append((0 if q < 3 else 1, q, p))
    return parts


def range_floor(v):
    m = re.match(r'^[\[(]([^,\])]*)', v)
    return m.group(1) if m else v


def read_spec():
    tops, forces, aligns, drops = [], {}, {}, set()
    for line in open(os.path.join(ROOT, 'tools', 'deps.txt')):
        words = line.split('#')[0].split()
        if not words:
            continue
        if words[0] == 'force':
            g, a, v = words[1].split(':')
            forces[(g, a)] = v
        elif words[0] == 'align':
            aligns[words[1]] = words[2]
        elif words[0] == 'drop':
            drops.add(tuple(words[1].split(':')))
        else:
            scope = words[0] if len(words) == 2 else 'compile'
            g, a, v = words[-1].split(':')
            tops.append((g, a, v, scope))
    return tops, forces, aligns, drops


def pom_path(g, a, v):
    return os.path.join(REPO, *g.split('.'), a, v, f'{a}-{v}.pom')


_served = {}


def served(g, a, v):
    if (g, a, v) not in _served:
        if os.path.exists(pom_path(g, a, v)):
            _served[(g, a, v)] = True
        else:
            url = f"{CENTRAL}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"
            try:
                urllib.request.urlopen(urllib.request.Request(url, method='HEAD'), timeout=30)
                _served[(g, a, v)] = True
            except Exception:
                _served[(g, a, v)] = False
    return _served[(g, a, v)]


def packaging(g, a, v):
    path = pom_path(g, a, v)
    if not os.path.exists(path):
        subprocess.run(['mvn', '-B', '-q', 'dependency:get', f'-Dartifact={g}:{a}:{v}:pom', '-Dtransitive=false'],
                       check=True, capture_output=True)
    text = open(path, encoding='utf-8').read()
    m = re.search(r'<packaging>\s*([^<\s]+)\s*</packaging>', re.sub(r'<parent>.*?</parent>', '', text, flags=re.S))
    return m.group(1) if m else 'jar'


def dep_xml(g, a, v, t, scope, indent, exclude=True):
    s = f'{indent}<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>'
    if t != 'jar':
        s += f'<type>{t}</type>'
    if scope != 'compile':
        s += f'<scope>{scope}</scope>'
    if exclude:
        s += '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
    return s + '</dependency>'


def collect(tops, pins, aligns):
    """Runs Maven's verbose tree on a probe pom; returns {(g, a): set(versions)} and {(g, a): main?}.
    A range that isn't served, or clashing strict ranges, get a pin (the group's aligned version, else the
    highest asked for) and the tree runs again."""
    while True:
        r, out = tree(tops, pins)
        if r.returncode == 0:
            return parse_tree(out)
        added = False
        for g, a, v in re.findall(r'No versions available for ([\w.\-]+):([\w.\-]+):\w+:(\S+) within', r.stdout):
            pins[(g, a)] = aligns.get(g) or range_floor(v)
            added = True
        for conflict in re.findall(r'version conflict among \[([^\]]*(?:\][^\]]*)*?)\]\s*(?:->|$)', r.stdout, re.M):
            found = re.findall(r'([\w.\-]+):([\w.\-]+):\w+:[\[(]([^,\])]*)', conflict)
            for g, a, _ in found:
                pins[(g, a)] = aligns.get(g) or max((v for gg, aa, v in found if (gg, aa) == (g, a)), key=version_key)
                added = True
        if not added:
            sys.exit('dependency:tree failed:\n' + '\n'.join(l for l in r.stdout.splitlines() if 'ERROR' in l))
        print('pinned after a failed collection:', {f'{g}:{a}': v for (g, a), v in pins.items()})


def tree(tops, pins):
    with tempfile.TemporaryDirectory() as d:
        managed = []
        for (g, a), v in sorted(pins.items()):
            for t in ('jar', 'aar'):
                managed.append(dep_xml(g, a, v, t, 'compile', '      ', exclude=False))
        deps = [dep_xml(g, a, v, packaging(g, a, v), s, '    ', exclude=False) for g, a, v, s in tops]
        open(os.path.join(d, 'pom.xml'), 'w').write(f'''<project xmlns="http://maven.apache.org/POM/4.0.0">
  <modelVersion>4.0.0</modelVersion><groupId>probe</groupId><artifactId>probe</artifactId><version>1</version>
  <dependencyManagement><dependencies>
{chr(10).join(managed)}
  </dependencies></dependencyManagement>
  <dependencies>
{chr(10).join(deps)}
  </dependencies>
</project>''')
        out = os.path.join(d, 'tree.txt')
        r = subprocess.run(['mvn', '-B', 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree', '-Dverbose',
                            f'-DoutputFile={out}'], cwd=d, capture_output=True, text=True)
        return r, (open(out).read() if r.returncode == 0 else '')


def parse_tree(text):
    seen, main = {}, {}
    coord = re.compile(r'([\w.\-]+):([\w.\-]+):(jar|aar|pom|bundle)(?::[\w.\-]+)?:([^:\s()]+):(compile|runtime|test|provided|system)')
    for line in text.splitlines()[1:]:
        m = coord.search(line)
        if not m:
            continue
        g, a, _, v, scope = m.groups()
        vs = seen.setdefault((g, a), set())
        vs.add(v)
        for other in re.findall(r'(?:conflict with|managed from|scope not updated to)\s+([^\s;)]+)', line):
            vs.add(range_floor(other))
        main[(g, a)] = main.get((g, a), False) or scope in ('compile', 'runtime')
    return seen, main


def main():
    tops, forces, aligns, drops = read_spec()
    pins = dict(forces)
    for _ in range(8):
        seen, main_scope = collect(tops, pins, aligns)
        new = {}
        for ga, vs in seen.items():
            v = forces.get(ga) or max((x for x in vs if x and not x.startswith('$')), key=version_key)
            g = ga[0]
            if ga not in forces and g in aligns and served(g, ga[1], aligns[g]):
                v = aligns[g]
            new[ga] = v
        if new == pins:
            break
        pins = new
    else:
        sys.exit('pins did not settle')
    top_scope = {(g, a): s for g, a, _, s in tops}
    names = set(pins)
    rows = []
    for (g, a), v in sorted(pins.items()):
        if (g, a) in drops:
            continue
        # Kotlin-multiplatform roots hold no classes; their -android (or -jvm) twin does.
        if (g, a + '-android') in names or (g, a + '-jvm') in names:
            continue
        if (a.endswith('-jvm') or a.endswith('-desktop')) and (g, re.sub(r'-(jvm|desktop)$', '-android', a)) in names:
            continue
        t = packaging(g, a, v)
        if t == 'pom':
            continue
        t = 'aar' if t == 'aar' else 'jar'
        scope = top_scope.get((g, a)) or ('compile' if main_scope.get((g, a)) else 'test')
        rows.append(dep_xml(g, a, v, t, scope, '    '))
    pom = open(os.path.join(ROOT, 'pom.xml'), encoding='utf-8').read()
    head, rest = pom.split(BEGIN)
    _, tail = rest.split(END)
    open(os.path.join(ROOT, 'pom.xml'), 'w', encoding='utf-8').write(
        head + BEGIN + '\n' + '\n'.join(rows) + '\n    ' + END + tail)
    print(f'{len(rows)} artifacts, {sum(1 for r in rows if "<type>aar" in r)} of them AARs')


if __name__ == '__main__':
    main()
