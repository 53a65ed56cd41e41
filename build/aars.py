#!/usr/bin/env python3
"""Puts the AARs that Maven copied to target/aars on the class path and makes R with aapt.

Each AAR is unzipped into target/aar/NAME; its classes.jar and libs/*.jar are unzipped into
target/classes. aapt then builds R for the app and for every library package, and the
resource table that Robolectric reads (target/resources.ap_).
"""
import glob, os, re, subprocess, sys, zipfile

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.join(root, 'target')
framework = sys.argv[1]
classes = os.path.join(target, 'classes')
os.makedirs(classes, exist_ok=True)

res_dirs, packages, attrs = [], [], set()
for aar in sorted(glob.glob(os.path.join(target, 'aars', '*.aar'))):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(target, 'aar', name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
    for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF')])
    res = os.path.join(out, 'res')
    values = os.path.join(res, 'values', 'values.xml')
    if os.path.isfile(values):
        # androidx and the support library both define some attributes, in other formats: the
        # first library's definition stays.
        with open(values, encoding='utf-8') as f:
            text = f.read()
        def keep_first(m):
            name, defines = m.group(2), 'format=' in m.group(1) + m.group(3) or m.group(4) != '/>'
            if defines and name in attrs:
                return '<attr name="%s"/>' % name
            if defines:
                attrs.add(name)
            return m.group(0)
        kept = re.sub(r'<attr\b([^>]*?)name="([^"]+)"([^>]*?)(/>|>.*?</attr>)', keep_first, text, flags=re.S)
        if kept != text:
            with open(values, 'w', encoding='utf-8') as f:
                f.write(kept)
    if os.path.isdir(res) and os.listdir(res):
        res_dirs += ['-S', res]
        with open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8') as f:
            packages.append(re.search(r'package="([^"]+)"', f.read()).group(1))

app = os.path.join(root, 'src', 'main')
gen = os.path.join(target, 'generated-sources', 'r')
os.makedirs(gen, exist_ok=True)
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', os.path.join(app, 'AndroidManifest.xml'),
       '-S', os.path.join(app, 'res')] + res_dirs + [
       '-A', os.path.join(app, 'assets'), '-I', framework, '-J', gen, '-F', os.path.join(target, 'resources.ap_')]
if packages:
    cmd += ['--extra-packages', ':'.join(sorted(set(packages)))]
if not os.path.isdir(os.path.join(app, 'assets')):
    i = cmd.index('-A'); del cmd[i:i + 2]
subprocess.run(cmd, check=True)

conf = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(conf, exist_ok=True)
with open(os.path.join(conf, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\n' % os.path.join(app, 'AndroidManifest.xml'))
    f.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
    f.write('android_custom_package=cn.edu.pellazo.lcell.listenlessionsmaster\n')
