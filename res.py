"""Android resources with Debian's aapt: unpacks the AARs that Maven copied to target/aar (classes onto target/classes),
mends what aapt v1 can't read in their res/, builds target/resources.ap_ and the R classes (final ids), and writes
Robolectric's test_config.properties."""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = sys.argv[1]
T = 'target'
OUT_R = T + '/generated-sources/r'
TEST_ONLY = ('monitor', 'espresso')
NO_R = ('androidx.cardview',)  # its R.java is in the sources


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    d = f'{T}/aar-x/{name}'
    if not os.path.isdir(d):
        with zipfile.ZipFile(aar) as z:
            z.extractall(d)
        for jar in [f'{d}/classes.jar'] + glob.glob(f'{d}/libs/*.jar'):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(f'{T}/classes', [n for n in z.namelist() if not n.startswith('META-INF/')])
        mend(d)
    return name, d


def mend(d):
    """Rewrites what aapt v1 rejects in recent AAR resources."""
    res = f'{d}/res'
    for sub in glob.glob(f'{res}/*'):
        m = re.search(r'-v(\d+)', os.path.basename(sub))
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(sub)
    for f in glob.glob(f'{res}/*/*.xml'):
        s = open(f, encoding='utf-8').read()
        t = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
        t = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', t)
        t = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', t)
        t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', t)
        t = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', t).replace('android:lStar', 'lStar')
        if '/layout' in f:
            t = t.replace('"@id/', '"@+id/')
        if t != s:
            open(f, 'w', encoding='utf-8').write(t)


def inline_macros(dirs):
    macros = {}
    for d in dirs:
        for f in glob.glob(f'{d}/res/values*/*.xml'):
            s = open(f, encoding='utf-8').read()
            if '<macro' in s:
                macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', s))
                open(f, 'w', encoding='utf-8').write(re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s))
    if macros:
        for d in dirs:
            for f in glob.glob(f'{d}/res/*/*.xml'):
                s = open(f, encoding='utf-8').read()
                if '@macro/' in s:
                    open(f, 'w', encoding='utf-8').write(re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], s))


def package_of(d):
    return re.search(r'package="([^"]+)"', open(f'{d}/AndroidManifest.xml', encoding='utf-8').read()).group(1)


def write_r(package, symbols, ids):
    """One R class for a library package: its own symbols, the app's final ids."""
    classes = {}
    for kind, typ, name in symbols:
        name_here = name.replace('_android_lStar', '_lStar')  # mend() made android:lStar a private attr
        if (typ, name_here) in ids:
            ids[(typ, name)] = ids[(typ, name_here)]
            classes.setdefault(typ, []).append((kind, name, ids[(typ, name)]))
    path = f'{OUT_R}/{package.replace(".", "/")}/R.java'
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'w') as w:
        w.write(f'package {package};\n\npublic final class R {{\n')
        for typ, items in sorted(classes.items()):
            w.write(f'  public static final class {typ} {{\n')
            for kind, name, value in items:
                w.write(f'    public static final {kind} {name} = {value};\n')
            w.write('  }\n')
        w.write('}\n')


def main():
    libs = [unpack(a) for a in sorted(glob.glob(f'{T}/aar/*.aar'))]
    libs = [(n, d) for n, d in libs if not n.startswith(TEST_ONLY)]
    inline_macros([d for _, d in libs])
    os.makedirs(OUT_R, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', 'src/main/AndroidManifest.xml',
           '-I', FRAMEWORK, '-S', 'src/main/res']
    for _, d in libs:
        if os.path.isdir(f'{d}/res'):
            cmd += ['-S', f'{d}/res']
    cmd += ['-F', f'{T}/resources.ap_', '-J', OUT_R, '--output-text-symbols', T]
    subprocess.run(cmd, check=True)
    ids = {}
    for line in open(f'{T}/R.txt'):
        kind, typ, name, value = line.rstrip('\n').split(' ', 3)
        ids[(typ, name)] = value.replace('{', 'new int[]{') if kind == 'int[]' else value
    for _, d in libs:
        if os.path.exists(f'{d}/R.txt') and package_of(d) not in NO_R:
            symbols = [l.split(' ', 3)[:3] for l in open(f'{d}/R.txt') if l.strip()]
            write_r(package_of(d), symbols, ids)
    props = f'{T}/test-classes/com/android/tools/test_config.properties'
    os.makedirs(os.path.dirname(props), exist_ok=True)
    with open(props, 'w') as w:
        w.write(f'android_merged_manifest={os.path.abspath("src/main/AndroidManifest.xml")}\n'
                f'android_resource_apk={os.path.abspath(T + "/resources.ap_")}\n'
                'android_custom_package=pl.mimedex.ibokmobile\n')


main()
