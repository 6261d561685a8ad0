#!/usr/bin/env python3
"""Print a flat, pinned <dependency> list for AndroidX/Material roots, resolved the way Gradle does it
(highest requested version wins), reading POMs from ~/.m2 (fetched with `mvn dependency:get` if missing).
Each entry gets the right <type> (from the POM's <packaging>) and a wildcard exclusion, so Maven never
walks the AndroidX POMs itself (they declare some AARs as jar and carry Gradle-only strict ranges).
usage: python3 build/closure.py G:A:V [G:A:V ...] > deps.xml     (paste into <dependencies>)"""
import os, re, subprocess, sys
import xml.etree.ElementTree as ET

M2 = os.path.expanduser('~/.m2/repository')
NS = '{http://maven.apache.org/POM/4.0.0}'
_cache = {}

def pom(g, a, v):
    p = f"{M2}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"
    if not os.path.exists(p):
        subprocess.run(['mvn', '-q', 'dependency:get', f'-Dartifact={g}:{a}:{v}:pom', '-Dtransitive=false'],
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    if not os.path.exists(p):
        sys.exit(f'cannot get POM {g}:{a}:{v}')
    return ET.parse(p).getroot()

def text(e, tag):
    x = e.find(NS + tag)
    return x.text.strip() if x is not None and x.text else None

def vkey(v):
    parts = re.split(r'[.\-]', v)
    pre = any(re.match(r'(alpha|beta|rc)', p) for p in parts)
    return ([(1, int(p), '') if p.isdigit() else (0, 0, p) for p in parts], 0 if pre else 1)

def info(g, a, v):
    if (g, a, v) not in _cache:
        r = pom(g, a, v)
        props = {c.tag.replace(NS, ''): (c.text or '').strip() for c in (r.find(NS + 'properties') or [])}
        deps = []
        for d in (r.find(NS + 'dependencies') or []):
            if (text(d, 'scope') or 'compile') not in ('compile', 'runtime') or text(d, 'optional') == 'true':
                continue
            dv = re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), text(d, 'version') or '')
            m = re.match(r'^[\[(]\s*([^,\])]+)', dv)   # [1.2.0,1.2.0] or [1.2.0,) -> 1.2.0
            deps.append((text(d, 'groupId'), text(d, 'artifactId'), m.group(1).strip() if m else dv))
        _cache[(g, a, v)] = (text(r, 'packaging') or 'jar', deps)
    return _cache[(g, a, v)]

def closure(roots):
    chosen = {}
    for r in roots:
        g, a, v = r.split(':')[:3]
        chosen[(g, a)] = v
    while True:
        changed, reach, stack = False, set(), [tuple(r.split(':')[:2]) for r in roots]
        while stack:
            ga = stack.pop()
            if ga in reach:
                continue
            reach.add(ga)
            for dg, da, dv in info(*ga, chosen[ga])[1]:
                if (dg, da) not in chosen or vkey(dv) > vkey(chosen[(dg, da)]):
                    chosen[(dg, da)] = dv
                    changed = True
                stack.append((dg, da))
        if not changed:
            return [(g, a, chosen[(g, a)], info(g, a, chosen[(g, a)])[0]) for g, a in sorted(reach)]

if __name__ == '__main__':
    if len(sys.argv) < 2:
        sys.exit(__doc__)
    for g, a, v, pk in closure(sys.argv[1:]):
        t = '<type>aar</type>' if pk == 'aar' else ''
        print(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}'
              '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')
