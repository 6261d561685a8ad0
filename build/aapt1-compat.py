#!/usr/bin/env python3
"""Helpers that let Debian's aapt 1 (10.0.0), linked against the API-29 framework-res.apk, build
the resources of current AndroidX / Material AARs (which are written for aapt2 and API 31+).

  aapt1-compat.py res RESDIR...                     edit copied AAR res dirs in place
  aapt1-compat.py rjava GENDIR APP_PKG LIB_PKG...   post-process aapt's R.java, write one R per library package
"""
import os, re, shutil, sys

MAX_API = 29  # framework-res.apk from Debian's android-framework-res is API 29

def fix_values(txt):
    # aapt2 shorthand <id name="x"/> -> <item type="id" name="x"/>
    txt = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', txt)
    txt = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', txt)
    # <attr format=".." name="android:x"/> in a declare-styleable: aapt1 sees a redefinition (constraintlayout 2.x)
    txt = re.sub(r'<attr\s+format="[^"]*"\s+name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', txt)
    txt = re.sub(r'<attr\s+name="(android:[^"]+)"\s+format="[^"]*"\s*/>', r'<attr name="\1"/>', txt)
    # android:lStar is API 31 (core >= 1.7): unknown to API-29 framework-res; R field re-added by rjava step
    txt = re.sub(r'<attr\s+name="android:lStar"\s*/>', '', txt)
    # aapt2 accepts <dimen>30%</dimen> (material 1.6+); aapt1 only as an explicitly formatted item
    txt = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*([0-9.]+%p?)\s*</dimen>',
                 r'<item name="\1" type="dimen" format="fraction">\2</item>', txt)
    return txt

def inline_macros(res):
    # aapt2 <macro name="m">?attr/x</macro> (material 1.7+) is compile-time substitution of @macro/m
    macros = {}
    for d in os.listdir(res):
        if not d.startswith('values'):
            continue
        for f in os.listdir(os.path.join(res, d)):
            p = os.path.join(res, d, f)
            s = open(p, encoding='utf-8').read()
            found = re.findall(r'<macro\s+name="([^"]+)"\s*>([^<]*)</macro>', s)
            if found:
                macros.update({k: v.strip() for k, v in found})
                s = re.sub(r'\s*<macro\s+name="[^"]+"\s*>[^<]*</macro>', '', s)
                open(p, 'w', encoding='utf-8').write(s)
    if not macros:
        return
    ref = re.compile(r'@macro/([A-Za-z0-9_.]+)')
    for _ in range(5):  # macros that name macros
        macros = {k: ref.sub(lambda m: macros.get(m.group(1), m.group(0)), v) for k, v in macros.items()}
    for root, _, files in os.walk(res):
        for f in files:
            p = os.path.join(root, f)
            if f.endswith('.xml'):
                s = open(p, encoding='utf-8').read()
                if '@macro/' in s:
                    open(p, 'w', encoding='utf-8').write(ref.sub(lambda m: macros[m.group(1)], s))

def fix_res(res):
    inline_macros(res)
    ids = set()
    for d in sorted(os.listdir(res)):
        m = re.search(r'-v(\d+)$', d)
        if m and int(m.group(1)) > MAX_API:   # values-v31, color-v31 ...: @android:color/system_* etc.
            shutil.rmtree(os.path.join(res, d))
            continue
        for f in os.listdir(os.path.join(res, d)):
            p = os.path.join(res, d, f)
            if not f.endswith('.xml'):
                continue
            s = o = open(p, encoding='utf-8').read()
            if d.startswith('values'):
                s = fix_values(s)
            else:
                ids.update(re.findall(r'"@id/([A-Za-z0-9_.]+)"', s))
            s = re.sub(r'\s+android:lStar="[^"]*"', '', s)
            if s != o:
                open(p, 'w', encoding='utf-8').write(s)
    # aapt1 wants an id declared before an @id/x reference (aapt2 does not): declare every one
    if ids:
        os.makedirs(os.path.join(res, 'values'), exist_ok=True)
        with open(os.path.join(res, 'values', 'aapt1-ids.xml'), 'w', encoding='utf-8') as f:
            f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
            f.writelines(f'  <item type="id" name="{i}"/>\n' for i in sorted(ids))
            f.write('</resources>\n')

def fix_rjava(gen, app_pkg, lib_pkgs):
    app_r = os.path.join(gen, *app_pkg.split('.'), 'R.java')
    s = open(app_r, encoding='utf-8').read()
    s = re.sub(r'[ \t]*/\*.*?\*/[ \t]*\n?', '', s, flags=re.S)  # aapt's javadoc: 10x smaller, faster javac
    # androidx.core reads R.styleable.X_android_lStar only on SDK >= 31 and falls back to X_lStar:
    # alias the field that the API-29 build could not generate
    def alias(m):
        name = m.group(2) + '_android_lStar'
        return m.group(1) if name in s else m.group(1) + f'\n        public static final int {name}={m.group(3)};'
    s = re.sub(r'(public static final int (\w+)_lStar\s*=\s*(\w+);)', alias, s)
    open(app_r, 'w', encoding='utf-8').write(s)
    # same table for every library package (what aapt --extra-packages writes, minus 6 s of javadoc)
    for pkg in lib_pkgs:
        if pkg == app_pkg:
            continue
        d = os.path.join(gen, *pkg.split('.'))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, 'R.java'), 'w', encoding='utf-8') as f:
            f.write(s.replace(f'package {app_pkg};', f'package {pkg};', 1))

if __name__ == '__main__':
    if len(sys.argv) > 1 and sys.argv[1] == 'res':
        for r in sys.argv[2:]:
            fix_res(r)
    elif len(sys.argv) > 3 and sys.argv[1] == 'rjava':
        fix_rjava(sys.argv[2], sys.argv[3], sys.argv[4:])
    else:
        sys.exit(__doc__)
