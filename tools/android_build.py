#!/usr/bin/env python3
"""Android steps of the Maven build that no Maven plugin does here.

Usage: android_build.py <project dir> <build dir> <framework-res.apk>

1. Unpacks each AAR that Maven copied (build/aars/main, build/aars/test): its classes.jar and
   libs/*.jar into build/classes (test-only AARs into build/test-classes), and its res/ into a
   copy that Debian's aapt (v1, framework API 29) can read.
2. Links src/main/res with those copies (app first, so it wins), writing the resource apk and
   the app's R.java.
3. Writes each library's R class from its R.txt with the app's linked ids, putting back the
   styleable slots aapt could not make, and compiles every R class into build/classes.
4. Writes com/android/tools/test_config.properties, which tells Robolectric where the app is.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

APP_PACKAGE = 'com.example.voicerecorder'


def unpack_classes(aar, dest):
    """Unzips the AAR's classes.jar and libs/*.jar into dest, leaving out module-info and
    versioned classes, which the Java 17 compilers would reject or misread."""
    with zipfile.ZipFile(aar) as outer:
        for inner_name in outer.namelist():
            if inner_name != 'classes.jar' and not re.fullmatch(r'libs/[^/]+\.jar', inner_name):
                continue
            with outer.open(inner_name) as inner_file:
                data = inner_file.read()
            tmp = os.path.join(dest, '.tmp.jar')
            with open(tmp, 'wb') as f:
                f.write(data)
            with zipfile.ZipFile(tmp) as inner:
                for entry in inner.namelist():
                    # Kotlin finds a library's top-level functions (viewModelScope, lifecycleScope...)
                    # only through its META-INF/*.kotlin_module, so those are kept too.
                    kotlin_module = re.fullmatch(r'META-INF/[^/]+\.kotlin_module', entry)
                    if entry.endswith('/') or entry.endswith('module-info.class') \
                            or entry.startswith('META-INF/versions/') \
                            or not (entry.endswith('.class') or kotlin_module):
                        continue
                    target = os.path.join(dest, entry)
                    os.makedirs(os.path.dirname(target), exist_ok=True)
                    with inner.open(entry) as src, open(target, 'wb') as out:
                        out.write(src.read())
            os.remove(tmp)


def aar_package(aar):
    with zipfile.ZipFile(aar) as z:
        manifest = z.read('AndroidManifest.xml').decode('utf-8')
    return re.search(r'package="([^"]+)"', manifest).group(1)


def framework_attrs(framework_res):
    """Names of the android: attributes that framework-res knows, read from its public ids."""
    out = subprocess.run(['aapt', 'dump', 'resources', framework_res], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/([A-Za-z0-9_]+):', out))


def rewrite_values(text, known_attrs, macros):
    """Rewrites a values XML file into what aapt v1 reads."""
    def unknown(name):
        return name.startswith('android:') and name[len('android:'):] not in known_attrs

    # Items and attribute declarations of android: attributes that API 29 lacks.
    text = re.sub(r'<item name="(android:[^"]+)"[^>]*>.*?</item>\s*',
                  lambda m: '' if unknown(m.group(1)) else m.group(0), text, flags=re.S)
    text = re.sub(r'<item name="(android:[^"]+)"[^>]*/>\s*',
                  lambda m: '' if unknown(m.group(1)) else m.group(0), text)
    text = re.sub(r'<attr name="(android:[^"]+)"[^>]*/>\s*',
                  lambda m: '' if unknown(m.group(1)) else m.group(0), text)
    # A known android: attribute may not be given a format again.
    text = re.sub(r'<attr (format="[^"]*" )name="(android:[^"]+)"', r'<attr name="\2"', text)
    text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro name="[^"]+">.*?</macro>\s*', '', text, flags=re.S)
    text = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    for name, value in macros.items():
        text = text.replace('@macro/' + name, value)
    return text


def rewrite_layout(text, macros):
    text = text.replace('"@id/', '"@+id/')
    for name, value in macros.items():
        text = text.replace('@macro/' + name, value)
    return text


def unpack_res(aar, dest, known_attrs):
    """Copies the AAR's res/ into dest in a form aapt v1 reads; returns False when it has none."""
    with zipfile.ZipFile(aar) as z:
        names = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
        if not names:
            return False
        macros = {}
        for n in names:
            if n.startswith('res/values/') and n.endswith('.xml'):
                body = z.read(n).decode('utf-8')
                for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', body, flags=re.S):
                    macros[m.group(1)] = m.group(2).strip()
        for n in names:
            data = z.read(n)
            folder = n.split('/')[1]
            # aapt v1 cannot read resources qualified for APIs past 29.
            version = re.search(r'-v(\d+)$', folder)
            if version and int(version.group(1)) > 29:
                continue
            if n.endswith('.xml'):
                text = data.decode('utf-8')
                if folder.startswith('values'):
                    text = rewrite_values(text, known_attrs, macros)
                else:
                    text = rewrite_layout(text, macros)
                data = text.encode('utf-8')
            target = os.path.join(dest, n[len('res/'):])
            os.makedirs(os.path.dirname(target), exist_ok=True)
            with open(target, 'wb') as f:
                f.write(data)
        with open(os.path.join(dest, '..', 'R.txt'), 'wb') as f:
            f.write(z.read('R.txt') if 'R.txt' in z.namelist() else b'')
    return True


def split_field(field, names):
    """(styleable, attribute) of an index field such as ActionBar_LayoutParams_android_gravity:
    the longest styleable name that prefixes it, so ActionBar does not claim its neighbours."""
    best = None
    for name in names:
        if field.startswith(name + '_') and (best is None or len(name) > len(best)):
            best = name
    return (best, field[len(best) + 1:]) if best else (None, None)


def parse_r_java(path):
    """{type: {name: value}} for ints, and {styleable: [(suffix, attr id)]} from aapt's R.java."""
    text = open(path, encoding='utf-8').read()
    ints, arrays, styleables = {}, {}, {}
    for cls in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', text, flags=re.S):
        kind, body = cls.group(1), cls.group(2)
        for m in re.finditer(r'public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', body):
            ints.setdefault(kind, {})[m.group(1)] = int(m.group(2), 0)
        for m in re.finditer(r'public static final int\[\] (\w+)\s*=\s*\{(.*?)\};', body, flags=re.S):
            arrays[m.group(1)] = [int(v, 0) for v in re.findall(r'0x[0-9a-fA-F]+|\d+', m.group(2))]
    for field, index in ints.get('styleable', {}).items():
        name, suffix = split_field(field, arrays)
        if name and index < len(arrays[name]):
            styleables.setdefault(name, []).append((suffix, arrays[name][index]))
    return ints, styleables


def library_r(package, r_txt, ints, styleables):
    """Java source of package.R: every R.txt entry, with the app's linked ids."""
    lib_ints, lib_arrays = {}, {}
    for line in r_txt.splitlines():
        parts = line.split(' ', 3)
        if len(parts) < 4:
            continue
        java_type, kind, name, value = parts
        if java_type == 'int[]':
            lib_arrays[name] = [int(v, 0) for v in re.findall(r'0x[0-9a-fA-F]+|\d+', value)]
        else:
            lib_ints.setdefault(kind, {})[name] = int(value, 0)
    lines = [f'package {package};', '', 'public final class R {']
    kinds = sorted(set(lib_ints) | ({'styleable'} if lib_arrays else set()))
    for kind in kinds:
        lines.append(f'    public static final class {kind} {{')
        if kind == 'styleable':
            fields = {}
            for field, index in lib_ints.get('styleable', {}).items():
                name, suffix = split_field(field, lib_arrays)
                if name:
                    fields.setdefault(name, []).append((suffix, index))
            for name, lib_ids in sorted(lib_arrays.items()):
                slots = dict(styleables.get(name, []))
                # Slots of this styleable in the library, by the attribute each names.
                for suffix, index in fields.get(name, []):
                    if suffix in slots:
                        continue
                    if suffix.startswith('android_') and index < len(lib_ids):
                        slots[suffix] = lib_ids[index]  # a framework id: the same everywhere
                    elif suffix in ints.get('attr', {}):
                        slots[suffix] = ints['attr'][suffix]
                ordered = sorted(slots.items(), key=lambda kv: kv[1])
                ids = ', '.join(f'0x{v:08x}' for _, v in ordered)
                lines.append(f'        public static final int[] {name} = {{ {ids} }};')
                for i, (suffix, _) in enumerate(ordered):
                    lines.append(f'        public static final int {name}_{suffix} = {i};')
        else:
            for name in sorted(lib_ints[kind]):
                value = ints.get(kind, {}).get(name, 0)
                lines.append(f'        public static final int {name} = 0x{value:08x};')
        lines.append('    }')
    lines.append('}')
    return '\n'.join(lines) + '\n'


def main():
    project, build, framework_res = sys.argv[1:4]
    classes = os.path.join(build, 'classes')
    test_classes = os.path.join(build, 'test-classes')
    work = os.path.join(build, 'android')
    gen = os.path.join(work, 'gen')
    for folder in (classes, test_classes, work):
        os.makedirs(folder, exist_ok=True)
    stamp = os.path.join(work, 'stamp')
    res_dir = os.path.join(project, 'src', 'main', 'res')
    manifest = os.path.join(project, 'src', 'main', 'AndroidManifest.xml')
    main_aars = sorted(os.listdir(os.path.join(build, 'aars', 'main')))
    test_aars = sorted(set(os.listdir(os.path.join(build, 'aars', 'test'))) - set(main_aars))

    # Library classes: unpacked once per build folder, and again when the set of AARs changes.
    # The last line marks folders unpacked with the Kotlin module files, so older ones unpack again.
    unpacked = '\n'.join(main_aars + ['test:'] + test_aars + ['kotlin_module'])
    if not os.path.exists(stamp) or open(stamp).read() != unpacked:
        known_attrs = framework_attrs(framework_res)
        shutil.rmtree(os.path.join(work, 'libs'), ignore_errors=True)
        for name in main_aars:
            aar = os.path.join(build, 'aars', 'main', name)
            unpack_classes(aar, classes)
            unpack_res(aar, os.path.join(work, 'libs', name, 'res'), known_attrs)
            os.makedirs(os.path.join(work, 'libs', name), exist_ok=True)
            with open(os.path.join(work, 'libs', name, 'package'), 'w') as f:
                f.write(aar_package(aar))
        for name in test_aars:
            unpack_classes(os.path.join(build, 'aars', 'test', name), test_classes)
        with open(stamp, 'w') as f:
            f.write(unpacked)

    # Resources: linked on every build, since src/main/res changes.
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    lib_dirs = [os.path.join(work, 'libs', n) for n in main_aars
                if os.path.isdir(os.path.join(work, 'libs', n, 'res'))]
    # Material first among the libraries: it overrides appcompat's styles.
    lib_dirs.sort(key=lambda d: (0 if 'material' in os.path.basename(d) else 1, d))
    # aapt's framework (API 29) lacks later values such as foregroundServiceType="microphone":
    # it links a copy without that attribute; Robolectric reads the manifest itself.
    linked_manifest = os.path.join(work, 'AndroidManifest.xml')
    with open(manifest, encoding='utf-8') as f:
        text = re.sub(r'\s+android:foregroundServiceType="[^"]*"', '', f.read())
    with open(linked_manifest, 'w', encoding='utf-8') as f:
        f.write(text)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--max-res-version', '29',
               '--no-version-vectors', '-M', linked_manifest, '-I', framework_res]
    if os.path.isdir(res_dir):
        command += ['-S', res_dir]
    assets = os.path.join(project, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        command += ['-A', assets]
    for d in lib_dirs:
        command += ['-S', os.path.join(d, 'res')]
    apk = os.path.join(work, 'resources.ap_')
    command += ['--custom-package', APP_PACKAGE, '-J', gen, '-F', apk]
    result = subprocess.run(command, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit('aapt failed')

    app_r = os.path.join(gen, *APP_PACKAGE.split('.'), 'R.java')
    ints, styleables = parse_r_java(app_r)
    sources = [app_r]
    done = {APP_PACKAGE}
    for d in lib_dirs:
        package = open(os.path.join(d, 'package')).read().strip()
        if package in done:
            continue
        done.add(package)
        r_txt = open(os.path.join(d, 'R.txt'), encoding='utf-8').read()
        path = os.path.join(gen, *package.split('.'), 'R.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, 'w', encoding='utf-8') as f:
            f.write(library_r(package, r_txt, ints, styleables))
        sources.append(path)
    subprocess.run(['javac', '-nowarn', '-d', classes, '--release', '17'] + sources, check=True)

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write(f'android_merged_manifest={manifest}\n'
                f'android_resource_apk={apk}\n'
                f'android_custom_package={APP_PACKAGE}\n')


if __name__ == '__main__':
    main()
