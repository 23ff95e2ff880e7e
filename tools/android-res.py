#!/usr/bin/env python3
"""Build step for Maven (generate-sources): puts each AAR's classes into target/classes, links the
app's and the AARs' resources with Debian's aapt into R classes and target/resources.ap_, and writes
the test config Robolectric reads. Usage: android-res.py <basedir> <aar classpath>"""
import os, re, shutil, subprocess, sys, zipfile

base, aars = sys.argv[1], [a for a in sys.argv[2].split(os.pathsep) if a.endswith('.aar')]
target = os.path.join(base, 'target')
classes, gen, unpacked = (os.path.join(target, d) for d in ('classes', 'generated-sources/r', 'aars'))
shutil.rmtree(unpacked, ignore_errors=True)
shutil.rmtree(gen, ignore_errors=True)
for d in (classes, gen, unpacked):
    os.makedirs(d, exist_ok=True)


def fix_values(text):
    # aapt v1 rejects these forms, which newer AAPT2-built libraries use.
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
    return re.sub(r'<dimen name="([^"]+)">([-\d.]+%p?)</dimen>',
                  r'<item name="\1" type="dimen" format="fraction">\2</item>', text)


libs = []  # (package, R.txt path)
res_dirs = []
for aar in aars:
    name = os.path.basename(aar)[:-4]
    out = os.path.join(unpacked, name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    jar = os.path.join(out, 'classes.jar')
    if os.path.exists(jar):
        with zipfile.ZipFile(jar) as z:
            z.extractall(classes)
    res = os.path.join(out, 'res')
    if os.path.isdir(res) and os.listdir(res):
        for folder in os.listdir(res):
            m = re.search(r'-v(\d+)', folder)
            path = os.path.join(res, folder)
            if m and int(m.group(1)) >= 30:
                shutil.rmtree(path)
                continue
            for f in os.listdir(path):
                fp = os.path.join(path, f)
                if not f.endswith('.xml'):
                    continue
                text = open(fp, encoding='utf-8').read()
                new = fix_values(text) if folder.startswith('values') else text.replace('"@id/', '"@+id/')
                if new != text:
                    open(fp, 'w', encoding='utf-8').write(new)
        res_dirs.append(res)
    manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
    rtxt = os.path.join(out, 'R.txt')
    if os.path.exists(rtxt) and os.path.getsize(rtxt):
        libs.append((re.search(r'package="([^"]+)"', manifest).group(1), rtxt))

cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
       '-M', os.path.join(base, 'src/main/AndroidManifest.xml'), '-S', os.path.join(base, 'src/main/res')]
for res in res_dirs:
    cmd += ['-S', res]
cmd += ['-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen,
        '--output-text-symbols', target, '-F', os.path.join(target, 'resources.ap_')]
subprocess.run(cmd, check=True)

merged = {}
for line in open(os.path.join(target, 'R.txt'), encoding='utf-8'):
    kind, typ, name, value = line.rstrip('\n').split(' ', 3)
    merged[(typ, name)] = (kind, value)
for package, rtxt in libs:
    types = {}
    for line in open(rtxt, encoding='utf-8'):
        kind, typ, name, _ = line.split(' ', 3)
        if (typ, name) in merged:
            types.setdefault(typ, []).append(name)
    body = []
    for typ, names in types.items():
        body.append('    public static final class %s {' % typ)
        for name in names:
            kind, value = merged[(typ, name)]
            body.append('        public static final %s %s = %s;' % (kind, name, value))
        body.append('    }')
    folder = os.path.join(gen, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8') as f:
        f.write('package %s;\n\npublic final class R {\n%s\n}\n' % (package, '\n'.join(body)))

config = os.path.join(classes, 'com/android/tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\n' % (
        os.path.join(base, 'src/main/AndroidManifest.xml'), os.path.join(target, 'resources.ap_')))
